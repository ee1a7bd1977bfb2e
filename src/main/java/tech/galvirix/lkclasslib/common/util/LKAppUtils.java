/*
 * Reads this app's version name, version code and label. The package info is looked up under the
 * context's own package name with no extra flags, through one shared private helper.
 */
package tech.galvirix.lkclasslib.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的版本与名称
 */
public class LKAppUtils {
    private static final LKAppUtils instance = new LKAppUtils();

    private LKAppUtils() {
    }

    public static LKAppUtils getInstance() {
        return instance;
    }

    /**
     * versionName
     */
    public String checkVersionInfo(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * versionCode
     */
    public int checkVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * NameNotFoundException is wrapped in an unchecked RuntimeException, so callers of the two
     * version methods need no checked exception handling.
     */
    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总能找到
            throw new RuntimeException(e);
        }
    }
}
