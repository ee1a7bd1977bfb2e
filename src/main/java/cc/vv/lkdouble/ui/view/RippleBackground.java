/*
 * Draws a looping ripple: three filled circles centred in the layout grow from 40dp to six times
 * that size while fading out. The circles are offset by a third of the 3000 ms cycle, so a new one
 * starts every second. All nine animators live in one AnimatorSet built in the constructor.
 * startRippleAnimation and stopRippleAnimation toggle the circles' visibility and the running
 * flag, so a repeated call is ignored.
 */
package cc.vv.lkdouble.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 搜索红包时的水波纹：几个圆从中心依次放大并淡出，循环播放
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 3000;
    private static final float MAX_SCALE = 6f;

    private List<View> rippleViews = new ArrayList<View>();
    private AnimatorSet animatorSet;
    /**
     * Guards start and stop so that each runs only when it changes the state.
     */
    private boolean running = false;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = LKCommonUtils.dip2px(context, 40);
        List<Animator> animators = new ArrayList<Animator>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            addView(rippleView, params);
            // The circles stay hidden until the start call, so none sits at full opacity before
            // its animation begins.
            rippleView.setVisibility(INVISIBLE);
            rippleViews.add(rippleView);
            // The multiplication runs before the division, so the delays are exactly 0, 1000 and
            // 2000 ms for i = 0, 1 and 2.
            long delay = i * DURATION / RIPPLE_COUNT;
            // Scaling from 1 to 6 takes a 40dp circle to 240dp across. The default pivot is the
            // view centre, so each circle grows from the middle of the layout.
            animators.add(createAnimator(rippleView, "scaleX", 1f, MAX_SCALE, delay));
            animators.add(createAnimator(rippleView, "scaleY", 1f, MAX_SCALE, delay));
            animators.add(createAnimator(rippleView, "alpha", 1f, 0f, delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    private ObjectAnimator createAnimator(View view, String property, float from, float to, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // The start delay applies only to the first run, not to the repeats, so the one-second
        // gaps between circles hold for the whole loop.
        animator.setStartDelay(delay);
        return animator;
    }

    public void startRippleAnimation() {
        if (running) {
            return;
        }
        for (View view : rippleViews) {
            view.setVisibility(VISIBLE);
        }
        animatorSet.start();
        running = true;
    }

    public void stopRippleAnimation() {
        if (!running) {
            return;
        }
        // The set is ended before the circles are hidden, so no circle is left frozen part-way on
        // screen.
        animatorSet.end();
        for (View view : rippleViews) {
            view.setVisibility(INVISIBLE);
        }
        running = false;
    }

    private static class RippleView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RippleView(Context context) {
            super(context);
            paint.setColor(Color.parseColor("#FDD798"));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the shorter side, so the circle fits inside the square view.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
