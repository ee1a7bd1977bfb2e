/*
 * Loads an image from a URL or file path into an ImageView through Glide, building a single
 * request from an ImageOptions. The shorter bind overloads supply a default ImageOptions and a
 * null callback, and all of them end in the four-argument bind. That method applies the scale
 * type, caching, placeholder, error image, size override and an ordered list of transformations,
 * with center crop first and ShapeTransformation second. It then attaches a target that can stop
 * playback and reports to the callback. ShapeTransformation keeps the same options object and
 * reads it each time Glide runs it.
 */
package tech.galvirix.lkclasslib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.Callback;

/**
 * LK.image(): 把网络地址或本地文件路径的图片交给Glide加载到ImageView
 */
public class LKImageManager {
    /**
     * Eager singleton shared by every caller of LK.image().
     */
    private static final LKImageManager instance = new LKImageManager();

    private LKImageManager() {
    }

    public static LKImageManager getInstance() {
        return instance;
    }

    public void bind(ImageView imageView, String url) {
        bind(imageView, url, new ImageOptions.Builder().build(), null);
    }

    public void bind(ImageView imageView, String url, ImageOptions options) {
        bind(imageView, url, options, null);
    }

    /**
     * options must not be null because its fields are read directly, while callback may be null
     * and is then skipped on both outcomes.
     */
    public void bind(ImageView imageView, String url, final ImageOptions options, final Callback.CommonCallback<Drawable> callback) {
        Context context = imageView.getContext();
        // When imageScaleType is null, the ImageView keeps whatever scale type it already has.
        if (options.imageScaleType != null) {
            imageView.setScaleType(options.imageScaleType);
        }
        // SOURCE keeps the original downloaded data in Glide's disk cache, and the memory cache is
        // bypassed only when useMemCache is false.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(!options.useMemCache);
        // A resource id of 0 means no placeholder, and the same applies to the failure image
        // below.
        if (options.loadingDrawableId != 0) {
            request = request.placeholder(options.loadingDrawableId);
        }
        if (options.failureDrawableId != 0) {
            request = request.error(options.failureDrawableId);
        }
        // Both dimensions must be positive, so a width of 200 with a height of 0 leaves the size
        // to Glide.
        if (options.width > 0 && options.height > 0) {
            request = request.override(options.width, options.height);
        }
        // The order of the list is the order Glide applies the transformations, so the center crop
        // to the target size happens before any squaring or rounding.
        ArrayList<BitmapTransformation> transformations = new ArrayList<>();
        if (options.crop) {
            transformations.add(new CenterCrop(context));
        }
        // square alone also adds the transformation, which then only crops to a centered square
        // without rounding.
        if (options.circular || options.square || options.radius > 0) {
            transformations.add(new ShapeTransformation(context, options));
        }
        if (!transformations.isEmpty()) {
            request = request.transform(transformations.toArray(new BitmapTransformation[0]));
        }
        request.into(new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                // Stops playback of an animated drawable once it is shown, so a GIF does not keep
                // animating.
                if (options.ignoreGif) {
                    resource.stop();
                }
                // Follows the CommonCallback order of a result first and onFinished after it, and
                // onCancelled is never called from here.
                if (callback != null) {
                    callback.onSuccess(resource);
                    callback.onFinished();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (callback != null) {
                    // isOnCallback is always false from this loader.
                    callback.onError(e, false);
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * 正方形、圆形、圆角
     */
    private static class ShapeTransformation extends BitmapTransformation {
        private final ImageOptions options;

        ShapeTransformation(Context context, ImageOptions options) {
            super(context);
            this.options = options;
        }

        /**
         * Example for a 400x300 source: min is 300, the crop starts at x 50 and y 0, and the
         * result is 300x300. Circular then uses r = 150, which gives a full circle, while a
         * positive radius is used as given in pixels with no dp conversion. When neither circular
         * nor radius applies, the cropped or untouched source is returned.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            if (options.square || options.circular) {
                int min = Math.min(source.getWidth(), source.getHeight());
                source = Bitmap.createBitmap(source, (source.getWidth() - min) / 2, (source.getHeight() - min) / 2, min, min);
            }
            if (!options.circular && options.radius <= 0) {
                return source;
            }
            // A new ARGB_8888 bitmap starts transparent, so the area outside the rounded rectangle
            // stays see-through.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source pixels inside the drawn shape, and CLAMP only matters
            // at the edges because the rectangle matches the source size.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = options.circular ? source.getWidth() / 2f : options.radius;
            new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), r, r, paint);
            return result;
        }

        /**
         * Glide uses this id in its cache key. Options that differ in square, circular or radius
         * produce different ids, for example "LKShapefalsetrue0", so differently shaped results
         * are cached apart.
         */
        @Override
        public String getId() {
            return "LKShape" + options.square + options.circular + options.radius;
        }
    }
}
