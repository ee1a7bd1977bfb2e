/*
 * A RelativeLayout that draws a circular progress indicator: a full track ring underneath and a
 * solid arc on top whose length follows an animated value. Styled attributes set the colors,
 * maximum, duration and stroke width at construction, before the two painters are built from them.
 * setValue stores a target and runs a ValueAnimator from the current value to it; each animation
 * frame pushes the value into the arc painter and the optional listener. The painters get their
 * bounds in onSizeChanged, which also starts the animation.
 */
package cc.vv.lkdouble.ui.view.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import cc.vv.lkdouble.R;

public class DashedCircularProgress extends RelativeLayout {

    /**
     * One animator is reused for every value change; startAnimation only resets its endpoints and
     * duration.
     */
    private ValueAnimator animator;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private RingPainter ringPainter;
    private RangePainter progressPainter;
    private OnValueChangeListener valueListener;
    /**
     * Last value reported by the animator and the start of the next animation, so consecutive
     * setValue calls continue from where the arc is rather than from the minimum.
     */
    private float currentValue;
    private float targetValue;

    private int trackColor = -1;
    private int progressColor = 0xffffff00;
    private int ringColor = -1;
    private float minValue = 0.f;
    private float maxValue = 100.f;
    private int duration = 1000;
    private int strokeWidth = 15;

    public DashedCircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        currentValue = minValue;
        // Layouts skip onDraw by default; clearing this flag lets the painters draw on this
        // ViewGroup.
        setWillNotDraw(false);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DashedCircularProgress);
        applyAttributes(attributes);
        createPainters();
        setupAnimator();
    }

    /**
     * Reads attributes by their position in the styleable array, keeping each field's default when
     * an attribute is absent. It runs before createPainters, so these are the values the painters
     * are built with.
     */
    private void applyAttributes(TypedArray attributes) {
        trackColor = attributes.getColor(0, trackColor);
        progressColor = attributes.getColor(1, progressColor);
        ringColor = attributes.getColor(2, ringColor);
        maxValue = attributes.getFloat(3, maxValue);
        duration = attributes.getInt(6, duration);
        strokeWidth = attributes.getInt(7, strokeWidth);
    }

    private void createPainters() {
        // The arc painter gets the current min, max and stroke width; the track painter gets only
        // a color and keeps its own stroke width of 15.
        progressPainter = new SolidRingPainter(progressColor, minValue, maxValue, strokeWidth);
        ringPainter = new DashedRingPainter(trackColor);
    }

    private void setupAnimator() {
        animator = new ValueAnimator();
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new AnimationUpdater());
    }

    private void startAnimation() {
        if (animator != null) {
            // Animates from the value last shown to the target, e.g. from 30 to 80 over duration
            // milliseconds.
            animator.setFloatValues(currentValue, targetValue);
            animator.setDuration(duration);
            animator.start();
        }
    }

    public void reset() {
        // Only moves the starting point of the next animation; the arc already painted is
        // unchanged until then.
        currentValue = minValue;
    }

    public int getDuration() {
        return duration;
    }

    public float getMax() {
        return maxValue;
    }

    public float getMin() {
        return minValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track first, so the progress arc is painted over it.
        ringPainter.draw(canvas);
        progressPainter.draw(canvas);
        // Requesting a redraw from inside the draw pass keeps the view redrawing, so each animator
        // update shows up without a separate invalidate.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // Painters take height before width, matching the Painter.setSize parameter order.
        progressPainter.setSize(yNew, xNew);
        ringPainter.setSize(yNew, xNew);
        // Animates toward the stored target once sizes are known, so a value set before layout is
        // still shown.
        startAnimation();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMax(float max) {
        this.maxValue = max;
        // Kept in step with the arc painter because its sweep is computed against the maximum.
        progressPainter.setMax(max);
    }

    public void setMin(float min) {
        this.minValue = min;
        progressPainter.setMin(min);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueListener = listener;
    }

    public void setValue(float value) {
        // The target is stored before the check, so a later size change also animates toward it.
        targetValue = value;

        if(value <= maxValue || value >= minValue) {
            startAnimation();
        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(float value);
    }

    /**
     * Called on each animation frame: it sets the arc sweep, passes the same value to the
     * listener, and records it as currentValue for the next animation.
     */
    private class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float val = (Float) animation.getAnimatedValue();
            progressPainter.setProgress(val);
            if(valueListener != null) {
                valueListener.onValueChanged(val);
            }
            currentValue = val;
        }
    }
}
