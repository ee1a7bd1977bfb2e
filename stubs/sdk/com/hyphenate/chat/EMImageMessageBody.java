package com.hyphenate.chat;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;

/**
 * 替身：环信 SDK 的图片消息体。没有文件服务器：文件留在本地路径，远程地址默认是该文件的 uri。
 */
public class EMImageMessageBody extends EMMessageBody {

    private final String localUrl;
    private String remoteUrl;

    public EMImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getPath();
        this.remoteUrl = Uri.fromFile(imageFile).toString();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    void writeTo(Parcel out) {
        out.writeString(localUrl);
        out.writeString(remoteUrl);
    }
}
