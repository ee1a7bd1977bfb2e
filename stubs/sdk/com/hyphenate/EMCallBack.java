/*
 * The stub's sendMessage calls these before it returns.
 */
package com.hyphenate;

/**
 * 替身：环信 SDK 的操作结果回调（登录、退出、消息发送状态）。
 */
public interface EMCallBack {

    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String error);
}
