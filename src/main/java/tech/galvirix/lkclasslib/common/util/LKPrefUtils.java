/*
 * Keeps one static SharedPreferences file chosen by createPref, and every getter and setter uses
 * it. createPref must therefore run before any other call, or sp is null and the call throws.
 * Writes use apply, so the new value is readable right away while the disk write happens later.
 */
package tech.galvirix.lkclasslib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具: createPref之后所有读写都用这个文件
 */
public class LKPrefUtils {
    private static SharedPreferences sp;

    /**
     * Calling this again moves all later reads and writes to the newly named file.
     */
    public static void createPref(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 删除一个键
     */
    public static void clearSP(String key) {
        sp.edit().remove(key).apply();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * No matching long getter exists in this class.
     */
    public static void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
