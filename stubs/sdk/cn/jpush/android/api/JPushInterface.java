/*
 * setAlias calls back before returning; real JPush calls back later, after contacting its servers.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * 替身：极光推送 SDK 的入口。这里没有推送服务器，替身只记着推送是停止还是恢复；设置别名总是成功（code 0）。
 */
public class JPushInterface {

    private static boolean pushStopped = false;

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static void requestPermission(Context context) {
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, null);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
