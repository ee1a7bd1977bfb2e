package com.hyphenate.chat;

import android.os.Parcel;

/**
 * 替身：环信 SDK 的透传（CMD）消息体，内容是一个 action 字符串。
 */
public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    void writeTo(Parcel out) {
        out.writeString(action);
    }
}
