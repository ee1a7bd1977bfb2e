/*
 * Draws a vertical strip of 28 index labels (定位, 热门, A–Z) in equal-height rows and turns touches
 * on it into label selections. dispatchTouchEvent maps the touch y to a row, stores it in
 * selectedIndex, tells the listener and shows the label in an optional overlay TextView. onDraw
 * reads selectedIndex to paint that row in a darker colour. Lifting the finger clears the
 * selection and hides the overlay.
 */
package cc.vv.lkdouble.ui.activity.sideslip.location.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

/**
 * 竖直字母表索引控制条
 * 
 */
public class SideLetterBar extends View {

	/** 选择的字符下标 */
	private int selectedIndex = -1;

	/** 字符画笔 */
	private Paint paint = new Paint();

	/** 触摸上去是否显示背景 */
	private boolean touching = false;

	/** 字母表查询 */
	private static final String[] letters = { "定位","热门","A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };

	/**
	 * Receives each newly selected label; while it is null, touches change neither the selection
	 * nor the overlay, since both updates sit inside the listener check.
	 */
	private OnLetterChangedListener listener;

	/**
	 * Optional view showing the currently selected label during a touch; made visible on each
	 * selection and set to GONE on ACTION_UP.
	 */
	private TextView overlay;

	public interface OnLetterChangedListener {
		public void onLetterChanged(String letter);

	}

	public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideLetterBar(Context context) {
		super(context);
	}

	/**
	 * Handles every touch itself and always returns true, so the whole gesture stays with this
	 * view; DOWN and MOVE act only when the row under the finger differs from the stored one, so
	 * the same label is not reported twice in a row.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelected = selectedIndex;
		final OnLetterChangedListener listener = this.listener;
		// Scales y into the 28 rows: with height 560, y = 100 gives (int)(100 / 560 * 28) = 5,
		// which is "D"; a y below the bottom gives 28 or more and fails the bounds check, while a
		// slightly negative y such as -10 truncates to 0.
		final int selectedIndex = (int) (y / getHeight() * letters.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (oldSelected != selectedIndex) {
				if (listener != null && selectedIndex >= 0
						&& selectedIndex < letters.length) {
					listener.onLetterChanged(letters[selectedIndex]);
					this.selectedIndex = selectedIndex;
					invalidate();
					if (overlay != null) {
						overlay.setVisibility(View.VISIBLE);
						overlay.setText(letters[selectedIndex]);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldSelected != selectedIndex) {
				if (listener != null && selectedIndex >= 0
						&& selectedIndex < letters.length) {
					listener.onLetterChanged(letters[selectedIndex]);
					this.selectedIndex = selectedIndex;
					invalidate();
					if (overlay != null) {
						overlay.setVisibility(View.VISIBLE);
						overlay.setText(letters[selectedIndex]);
					}
				}
			}
			break;
		// Resetting selectedIndex to -1 makes the next ACTION_DOWN count as a change, even on the
		// same row.
		case MotionEvent.ACTION_UP:
			touching = false;
			this.selectedIndex = -1;
			invalidate();
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}

			break;
		default:
			break;

		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {

			canvas.drawColor(0x00000000);
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division gives each label an equal row; with height 560 each row is 20 px and
		// label i has its baseline at 20 * (i + 1), so the last label sits on the bottom edge.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// Size, colour and anti-aliasing are set again for every label because paint.reset()
			// at the end of each pass clears them.
			paint.setTextSize(getResources().getDimension(R.dimen.galvirix_sp_12));
			paint.setColor(getResources().getColor(R.color.color_8C8C8C));
			paint.setAntiAlias(true);// 抗锯齿
			if (i == selectedIndex) {
			    // 选中字母的颜色
				paint.setColor(getResources().getColor(R.color.color_5C5C5C));
			}
			// Centres the label by subtracting half its measured width from the middle of the
			// view.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// 文字基线纵坐标
			float yPos = singleHeight * i + singleHeight;
			// 绘制字母
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * 设置str改变监听器
	 */
	public void setOnLetterChangedListener(
			OnLetterChangedListener OnLetterChangedListener) {
		this.listener = OnLetterChangedListener;
	}

	/**
	 * 设置显示字符的TextView
	 */
	public void setOverlay(TextView overlay) {
		this.overlay = overlay;
	}
}
