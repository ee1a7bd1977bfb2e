/*
 * Static factories for view tween animations: a fade, a scale around the view's centre, and a set
 * that plays two animations together under one interpolator. Each call returns a new animation
 * that has not started; the caller starts it on a view.
 */
package cc.vv.lkdouble.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

/**
 * 常用补间动画
 */
public class AnimationHelper {

    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, int duration, boolean fillAfter) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        // With fillAfter true the view keeps the final alpha after the animation ends; with false
        // it returns to its state before the animation.
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /**
     * 以视图中心为轴缩放
     */
    public static ScaleAnimation createScaleAnimation(float fromX, float toX, float fromY, float toY, int duration, boolean fillAfter) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /**
     * 两个动画同时播放
     */
    public static AnimationSet createAnimationSet(Animation first, Animation second, boolean fillAfter, Interpolator interpolator) {
        // Passing true shares the set's interpolator, so the interpolator given here replaces
        // those of both child animations.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(interpolator);
        set.addAnimation(first);
        set.addAnimation(second);
        set.setFillAfter(fillAfter);
        return set;
    }
}
