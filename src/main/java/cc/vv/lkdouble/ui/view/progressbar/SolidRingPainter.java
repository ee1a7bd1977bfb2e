/*
 * Draws the progress arc: a stroked arc starting at the top of the view whose sweep setProgress
 * sets relative to the maximum. Color, range and stroke width come from the constructor, and the
 * Paint is built once from them. Bounds come from setSize and must exist before draw.
 */
package cc.vv.lkdouble.ui.view.progressbar;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

public class SolidRingPainter implements RangePainter {

    private int color = 0xffff0000;

    /**
     * Android measures arc angles clockwise from three o'clock, so 270 starts the arc at twelve
     * o'clock.
     */
    private float startAngle = 270;

    /**
     * Zero until the first setProgress, so no arc is visible before the animation runs.
     */
    private float sweepAngle = 0;
    private Paint paint;
    private RectF bounds;
    private int strokeWidth = 4;
    private float strokeInset;
    private int dashOn = 0;
    private int dashOff = 0;
    private float offset = 0;

    private int viewWidth;
    private int viewHeight;
    private float minValue;

    private float maxValue;

    public SolidRingPainter(int color, float minValue, float maxValue, int strokeWidth) {
        this.color = color;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.strokeWidth = strokeWidth;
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

        // Insetting by the full stroke width on each side keeps the stroke inside the view; offset
        // shifts only the top edge.
        strokeInset = strokeWidth;
        bounds.set(
                strokeInset,
                strokeInset + offset, 
                viewWidth - strokeInset,
                viewHeight - strokeInset);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setMax(float value) {
        this.maxValue = value;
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

    public float getMinValue() {
        return minValue;
    }

    @Override
    public void setMin(float value) {
        this.minValue = value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    public void setProgress(float value) {
        // Maps the value to degrees against the maximum: with max 100, a value of 25 gives 90
        // degrees, a quarter circle clockwise from the top. The minimum is not part of this
        // calculation.
        sweepAngle = 360 * value / maxValue;
    }
}
