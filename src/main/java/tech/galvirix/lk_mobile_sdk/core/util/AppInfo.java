/*
 * Reads the app's version code and name by delegating to the LKAppUtils singleton; both methods
 * pass their Context straight through.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.content.Context;

import tech.galvirix.lkclasslib.common.util.LKAppUtils;

/**
 * 应用版本信息（由 LKAppUtils 读取）
 */
public class AppInfo {

    public static int getVersionCode(Context context) {
        return LKAppUtils.getInstance().checkVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return LKAppUtils.getInstance().checkVersionInfo(context);
    }
}
