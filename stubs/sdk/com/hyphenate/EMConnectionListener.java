package com.hyphenate;

/**
 * 替身：环信 SDK 的连接状态监听（登录后连上，退出后断开）。
 */
public interface EMConnectionListener {

    void onConnected();

    /** error: 206 帐号在其他设备登录, 207 帐号被移除, 其他为连接断开 */
    void onDisconnected(int error);
}
