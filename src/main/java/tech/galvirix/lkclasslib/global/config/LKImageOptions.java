/*
 * Factory methods that build ImageOptions for common image cases. Each method uses one drawable
 * resource as both the loading and the failure placeholder. The overloads differ only in shape,
 * corner rounding, or a fixed target size with center crop, and all other settings stay at the
 * builder defaults.
 */
package tech.galvirix.lkclasslib.global.config;

import android.widget.ImageView;

import tech.galvirix.lkclasslib.bitmap.ImageOptions;
import tech.galvirix.lkclasslib.common.util.DensityUtil;

public class LKImageOptions {
    /**
     * Gives a circular, square image scaled with FIT_XY, with the memory cache on and GIF
     * animation ignored.
     */
    public static ImageOptions getCircleOptions(int resId) {
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                //设置加载过程中的图片
                .setLoadingDrawableId(resId)
                //设置加载失败后的图片
                .setFailureDrawableId(resId)
                //设置使用缓存
                .setUseMemCache(true)
                .setIgnoreGif(true)
                // 设置圆形图片
                .setCircular(true)
                .setSquare(true)
                //构建完成
                .build();
    }

    /**
     * Minimal options: only the two placeholders are set.
     */
    public static ImageOptions getOptions(int resId) {
        return new ImageOptions.Builder()
                //设置加载过程中的图片
                .setLoadingDrawableId(resId)
                //设置加载失败后的图片
                .setFailureDrawableId(resId)
                //构建完成
                .build();
    }

    public static ImageOptions getOptions(int resId, int radius) {
        return new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(radius))
                // ImageView.ScaleType.CENTER_CROP: 等比例放大图片，**并且截取、居中
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                //设置加载过程中的图片
                .setLoadingDrawableId(resId)
                //设置加载失败后的图片
                .setFailureDrawableId(resId)
                //构建完成
                .build();
    }

    public static ImageOptions getOptions(int resId, int width, int height) {
        return new ImageOptions.Builder()
                .setSize(width, height)
                // ImageView.ScaleType.CENTER_CROP: 等比例放大图片，**并且截取、居中
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                //设置加载过程中的图片
                .setLoadingDrawableId(resId)
                //设置加载失败后的图片
                .setFailureDrawableId(resId)
                //构建完成
                .build();
    }
}
