/*
 * Process-wide singleton that holds one StatsSink, always a StatsReporter, and passes each
 * statistics call to it unchanged; its protected methods are called by StatsFacade in the same
 * package.
 */
package tech.galvirix.lk_mobile_sdk.stats;

import android.content.Context;

public class StatsManager {
    private static StatsManager instance;
    private StatsSink sink;
    private Context context;

    private StatsManager(Context context, StatsSink sink) {
        this.context = context;
        this.sink = sink;
    }

    //单例
    protected static synchronized StatsManager getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored, including a non-null
        // one that comes after an earlier null.
        if (instance == null) {
            instance = new StatsManager(context, new StatsReporter(context));
        }
        return instance;
    }

    //记录应用启动
    protected void recordAppLaunch() {
        sink.recordAppLaunch();
    }
    //设置AppKey
    protected void setAppKey(String appkey){
        sink.setAppKey(appkey);
    }
    //记录应用结束
    protected void recordAppEnd() {
        sink.recordAppEnd();
    }

    //页面启动
    protected void startPage(String pageName) {
        sink.startPage(pageName);
    }

    protected void uploadLogs() {
        sink.uploadLogs();
    }

    //页面结束
    protected void endPage(String pageName) {
        sink.endPage(pageName);
    }

    //记录自定义事件
    protected void recordCustomEvent(String eventName) {
        sink.recordCustomEvent(eventName);
    }

}
