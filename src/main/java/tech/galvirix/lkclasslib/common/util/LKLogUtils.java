/*
 * Writes error and info logs under the tag "LK" only while LK.Ext.isDebug() is true, which is the
 * default.
 */
package tech.galvirix.lkclasslib.common.util;

import android.util.Log;

import tech.galvirix.lkclasslib.lkbase.LK;

/**
 * 日志, LK.Ext.setDebug(false)后不输出
 */
public class LKLogUtils {
    private static final String TAG = "LK";

    public static void e(String msg) {
        if (LK.Ext.isDebug()) {
            // String.valueOf turns a null message into the text "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (LK.Ext.isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
