/*
 * Measures and empties two cache folders by walking them recursively. getFolderSize and
 * getFormatSize give a size for display, and clearAllCache removes everything inside both folders
 * but keeps the folders themselves.
 */
package cc.vv.lkdouble.utils;

import android.content.Context;

import cc.vv.lkdouble.global.AppConfig;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存的大小与清理：应用缓存目录和 APP_CACHE_DIR
 */
public class FileCacheUtils {

    /**
     * 清除应用缓存目录和 APP_CACHE_DIR 下的文件
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(new File(AppConfig.APP_CACHE_DIR));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A subfolder is emptied first because File.delete fails on a directory that is not
            // empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * 文件夹（含子文件夹）的总字节数
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * 字节数转成 "0KB"、"12.50KB"、"3.20MB"、"1.05GB"
     */
    public static String getFormatSize(long size) {
        // Each unit step divides by 1024. For example, 12800 bytes is 12.5 KB, which is under 1
        // MB, so the result is "12.50KB"; anything under 1024 bytes is "0KB".
        double kb = size / 1024d;
        if (kb < 1) {
            return "0KB";
        }
        double mb = kb / 1024d;
        if (mb < 1) {
            return scale(kb) + "KB";
        }
        double gb = mb / 1024d;
        if (gb < 1) {
            return scale(mb) + "MB";
        }
        return scale(gb) + "GB";
    }

    private static String scale(double value) {
        // Going through Double.toString keeps the short decimal form, so HALF_UP rounds the digits
        // that print: 3.205 becomes "3.21".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
