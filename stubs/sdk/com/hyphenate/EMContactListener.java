package com.hyphenate;

/**
 * 替身：环信 SDK 的好友事件监听。应用的好友事件走透传消息，替身不发出好友事件，所以没有回调方法。
 */
public interface EMContactListener {
}
