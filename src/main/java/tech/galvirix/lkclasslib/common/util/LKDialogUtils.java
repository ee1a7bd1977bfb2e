/*
 * Builds title-less dialogs whose content is the given View. They differ only in whether touching
 * outside closes them, and the bottom variant also fills the screen width. All of them go through
 * create, and none is shown here.
 */
package tech.galvirix.lkclasslib.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以View为内容的对话框, 由调用者show; style为0时用默认主题, gravity为0时居中
 */
public class LKDialogUtils {

    /**
     * 点击外部不关闭
     */
    public static Dialog getDialog(Context context, View view, int style, int gravity, boolean cancelable) {
        Dialog dialog = create(context, view, style, gravity, cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 点击外部关闭
     */
    public static Dialog getDialogOutSide(Context context, View view, int style, int gravity, boolean cancelable) {
        Dialog dialog = create(context, view, style, gravity, cancelable);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 底部全宽, 点击外部关闭
     */
    public static Dialog getBottomDialog(Activity activity, View view, int style) {
        // setLayout runs after the content is set in create, which gives the window full width and
        // content height at the bottom, and cancelable is fixed to true.
        Dialog dialog = getDialogOutSide(activity, view, style, Gravity.BOTTOM, true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static Dialog create(Context context, View view, int style, int gravity, boolean cancelable) {
        // A style of 0 makes Dialog use its default theme.
        Dialog dialog = new Dialog(context, style);
        // The window feature has to be requested before setContentView, because the platform
        // rejects feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // Gravity.NO_GRAVITY is 0, so a gravity of 0 leaves the window's default centered
        // placement.
        if (gravity != Gravity.NO_GRAVITY) {
            dialog.getWindow().setGravity(gravity);
        }
        return dialog;
    }
}
