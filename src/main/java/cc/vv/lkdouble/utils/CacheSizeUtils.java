/*
 * Adds the bytes in the app cache directory and in AppConfig.APP_CACHE_DIR, using FileCacheUtils,
 * and returns the total as formatted text.
 */
package cc.vv.lkdouble.utils;

import android.content.Context;

import cc.vv.lkdouble.global.AppConfig;

import java.io.File;

/**
 * 缓存总大小（与 FileCacheUtils.clearAllCache 清理的范围相同）
 */
public class CacheSizeUtils {

    public static String getTotalCacheSize(Context context) {
        long size = FileCacheUtils.getFolderSize(context.getCacheDir())
                + FileCacheUtils.getFolderSize(new File(AppConfig.APP_CACHE_DIR));
        return FileCacheUtils.getFormatSize(size);
    }
}
