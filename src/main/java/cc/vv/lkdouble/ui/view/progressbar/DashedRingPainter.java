/*
 * Draws a full 360-degree ring in one color as the track behind the progress arc. The paint is
 * built once in the constructor with a fixed stroke width of 15; only the color can change
 * afterwards. setSize must be called before draw, because the bounds are created there.
 */
package cc.vv.lkdouble.ui.view.progressbar;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

public class DashedRingPainter implements RingPainter {

    private int color;
    private float startAngle = 0;
    private float sweepAngle = 360;
    private Paint paint;
    private RectF bounds;
    private int strokeWidth = 15;
    private int dashOn = 0;
    private int dashOff = 0;
    private float offset = 0;
    private int viewWidth;
    private int viewHeight;

    public DashedRingPainter(int color) {
        this.color = color;
        setup();
    }

    private void setup() {
        createPaint();
    }

    private void createPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{ dashOn,dashOff }, dashOff));

    }

    private void updateBounds() {
        bounds = new RectF();
        // Insets each side by the stroke width so the stroke is not clipped; offset moves only the
        // top edge. A 200 by 200 view gives the rectangle 15, 15, 185, 185.
        bounds.set(strokeWidth, strokeWidth + offset, viewWidth - strokeWidth, viewHeight - strokeWidth);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public void setSize(int height, int width) {
        viewWidth = width;
        viewHeight = height;
        updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }
}
