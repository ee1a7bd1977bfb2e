/*
 * Controls the window's status bar. It can paint a solid colour, or make the bar transparent with
 * content drawn beneath it; in that case fitStatusBar pads the top view down by the bar's height.
 */
package cc.vv.lkdouble.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：着色、透明沉浸（浅色/深色图标）与顶部布局让出状态栏高度
 */
public class StatusBarUtils {

    /**
     * 状态栏设为指定颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag must be off and the system-bar-background flag on, or
        // setStatusBarColor, which needs API 21, has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下面；lightMode 为 true 时状态栏图标为深色
     */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the bar.
        // LIGHT_STATUS_BAR, available from API 23, switches the bar to dark icons.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 顶部布局加上状态栏高度的上边距，避免被透明状态栏盖住
     */
    public static void fitStatusBar(View view) {
        int statusBarHeight = 0;
        // Looks up the system dimension by name; if it is absent, the id is 0 and no padding is
        // added. The height is added to the current top padding, so a second call adds it again.
        int resId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = view.getResources().getDimensionPixelSize(resId);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
