/*
 * Wraps Glide requests that load images from a URL, an app resource id or a local video file into
 * plain views, image views and LKCircleImageView. Each public method builds one Glide request and
 * starts it at once: it sets a placeholder and error image, a disk cache strategy and sometimes a
 * fixed size. Two private helpers draw a bitmap clipped to a circle or a rounded rectangle, and
 * the circle and rounded overloads of setCircleImage plug them in as transformations. One instance
 * is shared through getInstance and holds no state beyond itself.
 */
package tech.galvirix.lkclasslib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

import tech.galvirix.lkclasslib.widget.LKCircleImageView;

/**
 * 网络进行展示图片以及动画的类
 */
public class LKImageLoading {
    /**
     * 实例对象
     */
    private static LKImageLoading instance;

    /**
     * Private so that callers go through getInstance and share one object.
     */
    private LKImageLoading() {

    }

    /**
     * 对图片生成圆形
     *
     * @param pool
     * @param bitmap
     * @return
     */
    private Bitmap createCircleBitmap(BitmapPool pool, Bitmap bitmap) {
        // A null bitmap yields null with no bitmap taken from the pool.
        if (bitmap == null) {
            return null;
        }
        // The circle's diameter is the shorter side, so the whole circle fits inside the source.
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops a centred square. For a 300x200 source, min is 200 and the offsets are (300-200)/2
        // = 50 and 0, so columns 50 to 249 are kept.
        Bitmap squared = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2, min, min);
        // Reuses a recycled ARGB_8888 bitmap of the square size from Glide's pool when one exists;
        // ARGB_8888 keeps the alpha channel that makes the corners outside the circle transparent.
        Bitmap result = pool.get(min, min, Bitmap.Config.ARGB_8888);
        // The pool returns null when it has no bitmap of that size and config, so a new one is
        // allocated.
        if (result == null) {
            result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // Radius is half the side, for example 100 for a 200x200 square, so the circle is centred
        // at (100, 100) and touches all four edges.
        float r = min / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * 生成圆角
     *
     * @param pool
     * @param bitmap
     * @param radius
     * @return
     */
    private static Bitmap createRoundedBitmap(BitmapPool pool, Bitmap bitmap, float radius) {
        // As in createCircleBitmap, null input passes straight through.
        if (bitmap == null) {
            return null;
        }
        // Unlike the circle helper, this keeps the full source size with no cropping, so only the
        // corners are cut.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP does no tiling here, because the drawn rectangle is exactly the bitmap's own
        // bounds.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // radius is in pixels and is used for both the x and the y corner radii, giving circular
        // corners.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    /**
     * 获取当前的一个实例对象
     *
     * @return
     */
    public static LKImageLoading getInstance() {
        // The first check skips the lock once the instance exists. The second check, made inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LKImageLoading.class) {
                if (instance == null) {
                    instance = new LKImageLoading();
                }
            }
        }
        return instance;
    }

    /**
     * 设置View的背景
     *
     * @param context
     * @param url
     * @param view
     */
    public void setBackgroundDrawable(final Context context, String url, final View view, int defaultId) {
        // Sets a view's background rather than an image. DiskCacheStrategy.SOURCE keeps only the
        // downloaded original on disk, not the resized result. defaultId serves as both the
        // placeholder while loading and the image shown on failure.
        Glide.with(context).load(url).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultId)
                .error(defaultId)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        // The raw SimpleTarget hands over an Object. The cast to GlideDrawable
                        // holds because the request loads a URL without asBitmap or asGif. The
                        // SimpleTarget() constructor asks Glide for the original size rather than
                        // the view's size.
                        this.applyDrawable((GlideDrawable) resource, glideAnimation);
                    }

                    public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        view.setBackgroundDrawable(resource);
                    }
                });
    }

    /**
     * 设置圆角的图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param defaultId
     * @param radius
     */
    public void setCircleImage(final Context context, String url, ImageView imageView, int defaultId, int radius) {
        // Converts radius from dp to pixels using the system display density. For example, a
        // density of 2.0 and a radius of 8 give r = 16.
        final float r = (Resources.getSystem().getDisplayMetrics().density * radius);
        Glide.with(context).load(url).crossFade()
                .placeholder(defaultId)
                .error(defaultId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // Glide calls this off the main thread with the decoded bitmap and its
                        // pool; outWidth and outHeight are ignored.
                        return createRoundedBitmap(pool, toTransform, r);
                    }

                    @Override
                    public String getId() {
                        // Glide uses the transformation id in its cache keys, so the rounded
                        // radius is appended. This keeps results with different radii from being
                        // mixed up. With r = 16, the id is the anonymous class name followed by
                        // 16.
                        return getClass().getName() + Math.round(r);
                    }
                }).into(imageView);
    }

    /**
     * 设置圆形图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param defaultRid
     */
    public void setCircleImage(Context context, String url, ImageView imageView, int defaultRid) {
        Glide.with(context).load(url).crossFade()
                .placeholder(defaultRid)
                .error(defaultRid)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        return createCircleBitmap(pool, toTransform);
                    }

                    @Override
                    public String getId() {
                        // The circle has no parameters, so the class name alone is enough to
                        // identify it.
                        return getClass().getName();
                    }
                }).into(imageView);
    }

    /**
     * 显示GIF图片，可以设置缓存
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setGifImage(Context context, String url, ImageView imageView, int defaultId) {
        // asGif makes the request fail (and show defaultId) if the source does not decode as an
        // animated GIF. SOURCE caching keeps the original GIF bytes on disk.
        Glide.with(context).load(url)
                .asGif().crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultId)
                .error(defaultId)
                .into(imageView);
    }

    /**
     * 显示GIF图片，可以设置缓存
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setGifImage(Context context, String url, ImageView imageView, int defaultId, int width, int height) {
        // Like the other overload, but override decodes frames at width x height in pixels instead
        // of measuring the image view.
        Glide.with(context).load(url)
                .asGif().crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultId)
                .error(defaultId)
                .override(width, height)
                .into(imageView);
    }

    /**
     * 设置mipmap的GIF图片，不设置缓存
     *
     * @param context
     * @param mipRId
     * @param imageView
     */
    public void setGifMipmap(Context context, int mipRId, ImageView imageView) {
        // The GIF comes from app resources, so DiskCacheStrategy.NONE skips writing any disk cache
        // copy.
        Glide.with(context).load(mipRId)
                .asGif().crossFade()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * 设置图片，并且会包括Gif图片的播放
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setImage(Context context, String url, ImageView imageView, int defautId) {
        String gifTag = "gif";
        // Compares the text after the last dot with "gif", ignoring case. "a/b.GIF" matches.
        // "a/b.gif?x=1" does not, because the suffix is "gif?x=1". If there is no dot, lastIndexOf
        // returns -1 and the whole url is compared.
        if (gifTag.equals(url.substring(url.lastIndexOf(".") + 1).toLowerCase())) {
            setGifImage(context, url, imageView, defautId);
        } else {
            // Non-GIF images are centre-cropped to the view's bounds, and the view's measured size
            // is used.
            Glide.with(context).load(url)
                    .crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(defautId)
                    .error(defautId)
                    .into(imageView);
        }
    }

    /**
     * 设置图片，并且会包括Gif图片的播放
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setImage(Context context, String url, ImageView imageView, int defautId, int width, int height) {
        String gifTag = "gif";
        if (gifTag.equals(url.substring(url.lastIndexOf(".") + 1).toLowerCase())) {
            setGifImage(context, url, imageView, defautId, width, height);
        } else {
            // Unlike the overload above, there is no centerCrop, and the size comes from width and
            // height rather than from the view.
            Glide.with(context).load(url)
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(defautId)
                    .error(defautId)
                    .override(width, height)
                    .into(imageView);
        }
    }

    /**
     * 显示Bitmap图片等，并且添加缓存
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setImageBitmap(Context context, String url, final ImageView imageView, int defaultRid) {
        // asBitmap yields a still Bitmap even for GIF sources. The SimpleTarget receives that
        // Bitmap, which is at its original size, and the target puts it into imageView by hand
        // with no cross-fade.
        Glide.with(context).load(url)
                .asBitmap()
                .placeholder(defaultRid)
                .error(defaultRid)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        this.applyBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 显示Bitmap图片等，并且添加缓存
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setImageBitmap(Context context, String url, final ImageView imageView, int defaultRid, int width, int height) {
        // Passing width and height to SimpleTarget makes Glide decode at that pixel size instead
        // of the original size.
        Glide.with(context).load(url)
                .asBitmap()
                .placeholder(defaultRid)
                .error(defaultRid)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget(width, height) {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        this.applyBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void applyBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 设置图片，并且进行大小的变换
     *
     * @param context
     * @param url
     * @param imageView
     * @param width
     * @param height
     */
    public void setImageDrawable(Context context, String url, final ImageView imageView, int width, int height) {
        // The ViewTarget passes the drawable to setImageDrawable. override fixes the decode size,
        // so Glide does not need to wait for the view to be measured.
        Glide.with(context).load(url)
                .crossFade()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // onResourceReady already receives a GlideDrawable, so the cast has no
                        // effect; applyDrawable is a local helper, not a Glide callback.
                        this.applyDrawable((GlideDrawable) resource, glideAnimation);
                    }

                    public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        ((ImageView) this.view).setImageDrawable(resource);
                    }
                });
    }

    /**
     * 加载LKCircleImageView的图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    public void setImageDrawable(Context context, String url, final LKCircleImageView imageView) {
        // No placeholder, error image, cache strategy or cross-fade is set here, so Glide's
        // defaults apply. The drawable is handed to LKCircleImageView's own setImageDrawable.
        Glide.with(context).load(url).into(new ViewTarget<LKCircleImageView, GlideDrawable>(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                this.applyDrawable(resource, glideAnimation);
            }

            public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                ((LKCircleImageView) this.view).setImageDrawable(resource);
            }
        });
    }
    /**
     * 设置Mipmap图片，不设置缓存
     * @param context
     * @param mipRId
     * @param imageView
     */
    public void setMipmap(Context context,int mipRId,ImageView imageView){
        // A still image from app resources. As with setGifMipmap, it is not written to the disk
        // cache.
        Glide.with(context).load(mipRId)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }
    /**
     * 设置本地视频的图片
     * @param context
     * @param videoFile
     * @param imageView
     */
    public void setVidoe(Context context,File videoFile,ImageView imageView){
        // The file is turned into a file Uri, and Glide decodes a still frame from the local video
        // into the view. Default caching and sizing apply.
        Glide.with(context).load(Uri.fromFile(videoFile))
                .into(imageView);
    }
}
