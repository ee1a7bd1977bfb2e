/*
 * A `TextView` that draws its own text with a private `Paint`, wrapping it character by character
 * to the width left after padding. `onMeasure` and `onDraw` both call `splitTextToLines`, which
 * refills one shared list, so a returned list is only valid until the next call. Height is the
 * padding plus the row count times `lineHeight` plus the font's bottom. Color, size and spacing
 * setters take resource ids and only change the paint, not the `TextView`'s own text settings.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 自动换行的textview，每个view拥有以下属性：
 * 1、文字颜色 txtColor
 * 2、文字大小 txtSize
 * 3、行间距 lineSpacingExtra
 */
public class LKTextView extends TextView {

	private Paint textPaint = null;// 画笔
	private String text = "";// 显示的内容
	private float lineSpacingExtra = 0;// 行间距
	private Paint.FontMetrics fontMetrics;// 文字的部分数据
	private float lineHeight;// 行高，包括行间距
	/**
	 * Reused by every split call rather than reallocated.
	 */
	private ArrayList<String> lines = new ArrayList<String>(0);// 行列表
	private Context context;
	
	public LKTextView(Context context) {
		this(context,null);
	}

	public LKTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public LKTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	// 将整段文字分成多行
	private ArrayList<String> splitTextToLines(String text, int lineWidth) {
		lines.clear();// 每次重新计算前先将原队列清空
		int length = text.length();
		// 如果一行能显示完所有文字，则直接返回：
		if (textPaint.measureText(text) <= lineWidth) {
			lines.add(text);
			return lines;
		}

		// 如果一行显示不完，则分行显示，但后续有待优化--------------------------------------------------------
		int p = 0;
		int q = 1;
		for (; p < length; ) {
			if (textPaint.measureText(text, p, q) > lineWidth) {
				// The end is at least `p + 1`, so a character wider than the line still gets its
				// own line and the loop keeps moving forward.
				int end = Math.max(q - 1, p + 1);
				lines.add(text.substring(p, end));
				p = end;
				// When the line took only one character, `q` now equals `p`, so it is moved up to
				// avoid measuring an empty range.
				if (q == p && q < length) {
					q++;
				}
			} else {
				if (q < length) {
					q++;
				}
			}
			// Once q reaches the end of the text and the rest fits, what remains becomes the last line.
			if (q == length && p < q && textPaint.measureText(text, p, q) <= lineWidth) {
				lines.add(text.subSequence(p, q).toString());
				break;
			}
		}
		// ----------------------------------------------------------------------------------------
		return lines;

	}

//  颜色设为一种颜色  设置字体的颜色
	@Override
	public void setTextColor(@ColorRes int redId){
		textPaint.setColor(getResources().getColor(redId));
		invalidate();
	}
	//设置字体大小
	public void setTextSize(@DimenRes int redId){
		textPaint.setTextSize(getResources().getDimension(redId));
		updateLineHeight();
		invalidate();
	}

	// 初始化Paint
	private void initPaint() {
		// 初始化画笔：
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.color_8F8E94));
		textPaint.setTextSize(LKCommonUtils.sp2px(context,12));
		// 初始化行高：
		updateLineHeight();
	}

	// 更新行高
	private void updateLineHeight() {
		fontMetrics = textPaint.getFontMetrics();
		// 如果没有设置行间距，则默认行间距为1sp
		if (lineSpacingExtra > 0) {
			fontMetrics.leading = lineSpacingExtra;
		}else {
			fontMetrics.leading = LKCommonUtils.sp2px(context,1);
		}
		lineHeight = fontMetrics.descent - fontMetrics.ascent
				+ fontMetrics.leading;
	}

	// 设置行间距
	public void setLineSpacingExtra(@DimenRes int redId) {
		lineSpacingExtra = getResources().getDimension(redId);

		updateLineHeight();
		invalidate();
	}

	// 设置文本
	public void setText(String text) {
		if (text == null || text.trim().length() == 0) {
			this.text = "";
		} else {
			this.text = text;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getPaddingLeft();
		float y = -fontMetrics.top + getPaddingTop();
		for (String str : splitTextToLines(text, getWidth() - getPaddingLeft()
				- getPaddingRight())) {
			canvas.drawText(str, x, y, textPaint);
			y += lineHeight;
		}
	}

	/**
	 * 测量view的宽高：
	 * 
	 * 逻辑：
	 * 
	 * 宽高的大小跟作为子控件的父控件有关，在建立View时会调用onMeasure以计算控件大小并经过setMeasuredDimension进行设置；
	 * 而计算宽高需要取widthMeasureSpec与heightMeasureSpec两个值，其计算方式分三种情况：
	 * 1、EXACTLY：精确模式，如match_parent或具体的值，此时能直接取出具体值；
	 * 2、AT_MOST：最大值模式，如wrap_content，此时只能取到parentSize控件的剩余大小；
	 * 3、UNSPECIFIED：尺寸未指定模式；
	 * 因此需要分情况进行操作。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 当模式为wrap_content时，表示自适应长宽，此时需要自己计算长宽；
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (modeW != MeasureSpec.EXACTLY) {
			if (modeW == MeasureSpec.AT_MOST) {
				int textW = (int) textPaint.measureText(text);
				w = (textW + this.getPaddingLeft() + this.getPaddingRight() <= w) ? (textW
						+ this.getPaddingLeft() + this.getPaddingRight())
						: w;
			} else {
				w = (int) textPaint.measureText(text) + getPaddingLeft()
						+ getPaddingRight();
			}
		}
		if (modeH != MeasureSpec.EXACTLY) {
			if (modeH == MeasureSpec.AT_MOST) {
				// Rows are counted against the width resolved above, so height follows the
				// wrapping that width produces.
				int rowCount = splitTextToLines(text,
						w - getPaddingLeft() - getPaddingRight()).size();
				int totalH = getPaddingTop() + getPaddingBottom() + rowCount
						* (int) lineHeight + (int) fontMetrics.bottom;
				h = (totalH <= h) ? totalH : h;
			} else {
				int rowCount = splitTextToLines(text,
						w - getPaddingLeft() - getPaddingRight()).size();
				int totalH = getPaddingTop() + getPaddingBottom() + rowCount
						* (int) lineHeight + (int) fontMetrics.bottom;
				h = totalH;
			}
		}
		this.setMeasuredDimension(w, h);
	}

}
