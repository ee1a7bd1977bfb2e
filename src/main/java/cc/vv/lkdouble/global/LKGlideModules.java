/*
 * Tunes Glide's defaults when Glide builds its instance. Bitmaps decode as RGB_565, images are
 * cached on disk in the app's image cache folder up to 50 MB, and the memory cache and bitmap pool
 * get 1.2 times the sizes Glide would pick for the device. registerComponents only logs and
 * registers nothing.
 */
package cc.vv.lkdouble.global;

import android.content.Context;

import cc.vv.lkdouble.utils.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * glide 框架配置类
 */
public class LKGlideModules implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory at the
        // cost of alpha and some color depth.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        //设置磁盘缓存空间
        //大小50Mb
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // Runs when Glide first needs the disk cache, not during applyOptions, so the
                // folder is created then; 50 * 1024 * 1024 is 52,428,800 bytes.
                File file=FileUtils.getInstance().createDir(AppConfig.IMAGE_CACHE_DIR);
                LKLogUtils.e("创建文件夹======"+file);
                return DiskLruCacheWrapper.get(file,
                        50 * 1024 * 1024);
            }
        });
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        LKLogUtils.e("原大小======"+defaultMemoryCacheSize+"====="+defaultBitmapPoolSize);
        // Example: a default of 20,000,000 bytes becomes 24,000,000; the int cast drops any
        // fraction.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        LKLogUtils.e("设置大小======"+customMemoryCacheSize+"====="+customBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        LKLogUtils.e("注册执行了吗======================");

    }
}
