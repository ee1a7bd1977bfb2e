package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

/**
 * 替身：环信 SDK 的好友管理，只有 setContactListener（替身不发出好友事件）。
 */
public class EMContactManager {

    private EMContactListener listener;

    EMContactManager() {
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }
}
