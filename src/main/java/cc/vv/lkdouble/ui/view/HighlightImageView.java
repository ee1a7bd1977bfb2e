/*
 * Renders the ImageView's drawable into an off-screen bitmap and XORs a white oval mask onto it,
 * so the oval region is cut out of the image, then draws that result. The composed bitmap is held
 * only through a weak reference. It is rebuilt on the next onDraw once it is cleared, collected or
 * recycled. invalidate discards the cache and recycles the mask, so the following onDraw recreates
 * both at the current size.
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

public class HighlightImageView extends ImageView {

    /**
     * With XOR, pixels where both the mask and the image are opaque become transparent. Mask
     * pixels over transparent image areas show white, and outside the oval the image is kept.
     */
    private static final Xfermode XOR_MODE = new PorterDuffXfermode(
            PorterDuff.Mode.XOR);
    private Paint paint;
    protected Context context;

    private Bitmap maskBitmap;
    private WeakReference<Bitmap> cachedBitmap;

    public HighlightImageView(Context context) {
        this(context, null);
    }

    public HighlightImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightImageView(Context context, AttributeSet attrs, int defStyle) {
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
        Canvas canvas = new Canvas(mask);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        p.setColor(0xffffffff);
        float w = this.getWidth();
        float h = this.getHeight();

        // 上下剪切
        int screenWidth = LKCommonUtils.getScreenWidth(context);
        float rx2 = w / 2;
        // The oval is centred horizontally in the view and vertically at screen width plus 75dp.
        // It spans 170dp across, from 50dp above to 120dp below that centre. Example at density 3
        // on a 1080px-wide screen: centre y 1305, top 1155, bottom 1665.
        float ry2 = screenWidth + LKCommonUtils.dip2px(getContext(), 75);
        canvas.drawOval(new RectF(rx2 - LKCommonUtils.dip2px(getContext(), 85),
                ry2 - LKCommonUtils.dip2px(getContext(), 50), rx2
                + LKCommonUtils.dip2px(getContext(), 85), ry2
                + LKCommonUtils.dip2px(getContext(), 120)), p);
        return mask;
    }

    /**
     * reset the cached bitmap, when we invalidate.
     */
    @Override
    public void invalidate() {
        cachedBitmap = null;
        if (maskBitmap != null) {
            // The mask is recycled but stays referenced; onDraw's isRecycled check is what
            // triggers a fresh createMask.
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
        // Draws into a layer bounded by the view. restoreToCount in the finally block pops it on
        // every path, including the early return and exceptions.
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
                    // reset also drops the anti-alias flag set in init, so the paint is unflagged
                    // from here on.
                    paint.reset();
                    paint.setFilterBitmap(false);
                    paint.setXfermode(XOR_MODE);
                    caches.drawBitmap(maskBitmap, 0, 0, paint);
                    cachedBitmap = new WeakReference<>(b);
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
