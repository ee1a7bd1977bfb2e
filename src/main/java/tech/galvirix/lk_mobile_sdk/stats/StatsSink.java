/*
 * Statistics operations that StatsManager forwards to; StatsReporter implements them by buffering
 * JSON records in a file and uploading them.
 */
package tech.galvirix.lk_mobile_sdk.stats;

public interface StatsSink {
    //记录应用启动
    void recordAppLaunch();
    //设置AppKey
    boolean setAppKey(String appkey);
    //记录自定义事件
    void recordCustomEvent(String eventName);
    //记录应用结束
    void recordAppEnd();
    //页面启动 路径页面名
    void startPage(String pageName);
    //页面结束 路径页面名
    void endPage(String pageName);
    //上传缓存日志
    void uploadLogs();
}
