/*
 * Static entry point for statistics: init stores the context and app key, and every other call
 * forwards to the StatsManager singleton with that stored context.
 */
package tech.galvirix.lk_mobile_sdk.stats;

import android.content.Context;

public class StatsFacade {
    private static Context appContext;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALT = 1;

    /**
     * 初始化统计模块，须在其他统计接口调用之前调用。
     *
     * @param mContext 上下文
     * @param appKey   appKey
     */
    public static void init(Context mContext, String appKey) {
        // The manager is built on the first getInstance call and keeps that context. If any other
        // method runs before init, the manager is created with a null context, and from then on
        // saveStatRecord records nothing.
        appContext = mContext;
        StatsManager.getInstance(mContext).setAppKey(appKey);
    }

    //记录应用启动
    public static void recordAppLaunch() {
        StatsManager.getInstance(appContext).recordAppLaunch();
    }

    //记录自定义事件
    public static void recordCustomEvent(String message) {
        StatsManager.getInstance(appContext).recordCustomEvent(message);
    }

    //记录页面启动
    public static void startPage(String pageName) {
        StatsManager.getInstance(appContext).startPage(pageName);
    }

    //结束页面计数
    public static void endPage(String pageName) {
        StatsManager.getInstance(appContext).endPage(pageName);
    }

    //主动上传缓存日志
    public static void uploadLogs() {
        StatsManager.getInstance(appContext).uploadLogs();
    }

    //记录应用结束
    public static void recordAppEnd() {
        StatsManager.getInstance(appContext).recordAppEnd();
    }


}
