package com.hyphenate.chat;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;

/**
 * 替身：环信 SDK 的语音消息体。文件留在本地路径，远程地址是该文件的 uri；长度以秒计。
 */
public class EMVoiceMessageBody extends EMMessageBody {

    private final String localUrl;
    private String remoteUrl;
    private final int length;

    EMVoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getPath();
        this.remoteUrl = Uri.fromFile(voiceFile).toString();
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    void writeTo(Parcel out) {
        out.writeString(localUrl);
        out.writeInt(length);
        out.writeString(remoteUrl);
    }
}
