/*
 * Static helpers for dp and sp conversion, screen size, status bar height, string resources, phone
 * number checks and posting work to a handler.
 */
package tech.galvirix.lkclasslib.common.util;

import android.content.Context;

import tech.galvirix.lkclasslib.global.LKApplication;
import tech.galvirix.lkclasslib.lkbase.LK;

public class LKCommonUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * scaledDensity follows the user's font size setting. For example, 14 sp at a scaledDensity of
     * 2.0 gives 28.0 + 0.5, which truncates to 28.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 没有这个系统资源时为0
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 用LK.Ext.init传入的Application取字符串
     */
    public static String getString(int resId) {
        // LK.Ext.init must have run first, because app() is null until then and this call would
        // throw.
        return LK.Ext.app().getString(resId);
    }

    /**
     * 11位, 1开头, 第二位3-9
     */
    public static boolean isPhone(String phone) {
        // matches tests the whole string, so "13812345678" passes while a second digit of 2 or any
        // extra character fails, and a null phone throws.
        return phone.matches("1[3-9]\\d{9}");
    }

    public static void runOnUIThread(Runnable runnable) {
        // post always queues the runnable on the handler from LKApplication, so it runs later and
        // never inline, even when called from that handler's thread.
        LKApplication.getMainHandler().post(runnable);
    }
}
