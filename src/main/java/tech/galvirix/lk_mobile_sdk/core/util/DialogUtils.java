/*
 * Builds a Dialog around a given View by passing the activity, style, gravity and cancelable flag
 * straight to LKDialogUtils.getDialog.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;

/**
 * 以 View 创建对话框（由 LKDialogUtils 创建）
 */
public class DialogUtils {

    public static Dialog createDialog(Activity activity, View view, int style, int gravity, boolean cancelable) {
        return LKDialogUtils.getDialog(activity, view, style, gravity, cancelable);
    }
}
