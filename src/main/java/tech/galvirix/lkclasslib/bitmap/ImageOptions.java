/*
 * Holds display settings for an image load; Builder sets them one by one and build returns the
 * object. The fields are package-private, so code in the same package reads them directly. The
 * private constructor means instances come only from Builder.
 */
package tech.galvirix.lkclasslib.bitmap;

import android.widget.ImageView;

/**
 * LK.image().bind的图片选项, 用Builder构建
 */
public class ImageOptions {
    /**
     * Null until set.
     */
    ImageView.ScaleType imageScaleType;
    /**
     * Resource ids, 0 until set.
     */
    int loadingDrawableId;
    int failureDrawableId;
    /**
     * Memory caching and auto-rotation default to true. Every other flag starts false and every
     * number starts at 0.
     */
    boolean useMemCache = true;
    boolean ignoreGif;
    boolean circular;
    boolean square;
    boolean crop;
    boolean autoRotate = true;
    int radius;
    int width;
    int height;

    private ImageOptions() {
    }

    public static class Builder {
        /**
         * One options object per Builder. build returns this same instance, so setter calls made
         * after build change options already handed out.
         */
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        /**
         * GIF只显示第一帧
         */
        public Builder setIgnoreGif(boolean ignoreGif) {
            options.ignoreGif = ignoreGif;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        /**
         * 先从中间裁成正方形
         */
        public Builder setSquare(boolean square) {
            options.square = square;
            return this;
        }

        /**
         * 圆角半径, 像素
         */
        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        /**
         * 解码尺寸, 像素
         */
        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        /**
         * Glide 3 always turns JPEGs by their EXIF orientation, so false has no effect.
         */
        public Builder setAutoRotate(boolean autoRotate) {
            options.autoRotate = autoRotate;
            return this;
        }

        public ImageOptions build() {
            // No copy is made and nothing is checked; conflicting settings, such as circular
            // together with a radius, are kept exactly as given.
            return options;
        }
    }
}
