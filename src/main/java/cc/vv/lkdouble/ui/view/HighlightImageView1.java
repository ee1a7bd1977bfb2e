/*
 * Uses the same cut-out rendering as the other highlight image views. The drawable is rendered
 * into a weakly cached bitmap, and an oval mask is XORed onto it to clear the oval region.
 * invalidate drops the cache and recycles the mask, so both are rebuilt on the next draw. Here the
 * oval rests on the bottom edge of the view.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

public class HighlightImageView1 extends ImageView {

	@SuppressWarnings("unused")
	private static final String TAG = HighlightImageView1.class.getSimpleName();

	private static final Xfermode XOR_MODE = new PorterDuffXfermode(
			PorterDuff.Mode.XOR);
	private Paint paint;
	protected Context context;

	private Bitmap maskBitmap;
	private WeakReference<Bitmap> cachedBitmap;

	public HighlightImageView1(Context context) {
		super(context);
		init(context);
	}

	public HighlightImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HighlightImageView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * 创建椭圆形高光遮罩
	 * 
	 * @return an oval mask bitmap, of type argb_8888
	 */
	public Bitmap createMask() {
		Bitmap mask = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mask);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setAntiAlias(true);
		p.setColor(0xffffffff);
		float w = this.getWidth();
		float h = this.getHeight();

		// 上下剪切
		mCanvas.drawOval(new RectF(LKCommonUtils.dip2px(getContext(), 85), h
				- LKCommonUtils.dip2px(getContext(), 75), w
				- LKCommonUtils.dip2px(getContext(), 90), h), p);
		return mask;
	}

	/**
	 * reset the cached bitmap, when we invalidate.
	 */
	@Override
	public void invalidate() {
		cachedBitmap = null;
		if (maskBitmap != null) {
			// The mask is recycled but not cleared; onDraw tests isRecycled to decide when to call
			// createMask again.
			maskBitmap.recycle();
		}
		super.invalidate();
	}

	/**
	 * if we have a cached version, re-display it. if not, draw the original
	 * with a zone cut out.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			super.onDraw(canvas);
			return;
		}
		// The layer covers the view and is always popped in finally, even on the early return when
		// there is no drawable.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		try {
			Bitmap b = null;
			if (cachedBitmap != null) {
				b = cachedBitmap.get();
			}
			if (b == null || b.isRecycled()) {
				Drawable d = this.getDrawable();
				if (d != null) {
					b = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas caches = new Canvas(b);
					d.setBounds(0, 0, getWidth(), getHeight());
					d.draw(caches);
					if (maskBitmap == null || maskBitmap.isRecycled()) {
						maskBitmap = createMask();
					}
					// reset clears the flags from init; only bitmap filtering off and XOR are set
					// before drawing the mask.
					paint.reset();
					paint.setFilterBitmap(false);
					paint.setXfermode(XOR_MODE);
					caches.drawBitmap(maskBitmap, 0, 0, paint);
					cachedBitmap = new WeakReference<Bitmap>(b);
				}
			}
			// if bitmap is still unavailable, draw nothing
			// this may happen if drawable is null
			if (b == null) {
				return;
			}
			paint.setXfermode(null);
			canvas.drawBitmap(b, 0, 0, paint);
		} catch (Exception e) {
			System.gc();
		} finally {
			canvas.restoreToCount(sc);
		}
	}

}
