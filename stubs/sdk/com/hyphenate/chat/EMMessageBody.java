package com.hyphenate.chat;

import android.os.Parcel;

/**
 * 替身：环信 SDK 消息体的基类（文本、图片、语音、透传）。子类把自己的内容写进 Parcel，随 EMMessage 一起传递。
 */
public abstract class EMMessageBody {

    abstract void writeTo(Parcel out);

    static EMMessageBody readFrom(EMMessage.Type type, Parcel in) {
        switch (type) {
            case TXT:
                return new EMTextMessageBody(in.readString());
            case IMAGE:
                EMImageMessageBody image = new EMImageMessageBody(new java.io.File(in.readString()));
                image.setRemoteUrl(in.readString());
                return image;
            case VOICE:
                EMVoiceMessageBody voice = new EMVoiceMessageBody(new java.io.File(in.readString()), in.readInt());
                voice.setRemoteUrl(in.readString());
                return voice;
            default:
                return new EMCmdMessageBody(in.readString());
        }
    }
}
