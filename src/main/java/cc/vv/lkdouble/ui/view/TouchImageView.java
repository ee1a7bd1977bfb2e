/*
 * ImageView that supports pinch zoom, double-tap zoom, and dragging while zoomed. Every touch
 * event goes to both gesture detectors, and both feed into zoom. zoom keeps the scale field and
 * the matrix in step, and uses the MATRIX scale type only while the image is zoomed. An external
 * OnDoubleTapListener gets the first chance at single and double taps.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片；单击、双击也交给外部的 OnDoubleTapListener
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private Matrix matrix = new Matrix();
    /**
     * The current zoom relative to the fitted image, from 1 to MAX_SCALE; at 1 the original
     * ScaleType is in effect.
     */
    private float scale = 1f;
    /**
     * The ScaleType saved when leaving 1x, so it can be restored on the way back.
     */
    private ScaleType normalScaleType;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // If the external listener consumes the double tap, no zoom happens.
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // When zoomed, the factor 1/scale returns to 1x; for example, scale 2.5 gives a
                // factor of 0.4. At 1x, a factor of 2 zooms to 2x around the tapped point.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags at 1x are consumed but do not move the image.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /**
     * 缩放倍数限制在 1 到 MAX_SCALE 之间，回到 1 倍时恢复原来的 ScaleType
     */
    private void zoom(float factor, float focusX, float focusY) {
        // For example, scale 2.5 with factor 1.5 gives 3.75, which is clamped to 3. Scale 1 with
        // factor 0.8 gives 0.8, which is clamped to 1; that equals the current scale, so the
        // method returns early.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        if (newScale == scale) {
            return;
        }
        // On leaving 1x, the matrix starts from the current image matrix, which the original
        // ScaleType produced. This way zooming begins from what is on screen rather than from the
        // identity matrix.
        if (scale == 1f) {
            normalScaleType = getScaleType();
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Scaling by the ratio newScale/scale keeps the matrix at newScale relative to the
        // captured base, and using the focus point as the pivot keeps that point fixed on screen.
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        if (scale == 1f) {
            // Restoring the ScaleType makes the view lay out the image again, which discards any
            // drag offset.
            setScaleType(normalScaleType);
        } else {
            setImageMatrix(matrix);
        }
        // 放大时由图片处理拖动，不让外层 ViewPager 翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each new touch while zoomed claims the gesture before the parent can intercept it,
        // because zoom sets this flag only when the scale changes.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the whole gesture in this view, so the detectors see every
        // event that follows.
        return true;
    }
}
