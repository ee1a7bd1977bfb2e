/*
 * Shows a short toast with the given text through LKToastUtil.showToastShort.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.content.Context;

import tech.galvirix.lkclasslib.common.util.LKToastUtil;

/**
 * 提示（由 LKToastUtil 显示）
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        LKToastUtil.showToastShort(context, msg);
    }
}
