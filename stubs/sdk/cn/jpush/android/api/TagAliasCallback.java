/*
 * Receives the stub's immediate alias result.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * 替身：极光推送 SDK 设置别名/标签的结果回调。code 0 为成功。
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
