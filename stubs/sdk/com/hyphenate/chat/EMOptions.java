package com.hyphenate.chat;

/**
 * 替身：环信 SDK 的初始化选项。替身只记下这些开关，不按它们改变行为。
 */
public class EMOptions {

    private boolean acceptInvitationAlways;
    private boolean deleteMessagesAsExitGroup;
    private boolean autoAcceptGroupInvitation;
    private boolean autoLogin;
    private boolean requireAck;
    private boolean requireDeliveryAck;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setDeleteMessagesAsExitGroup(boolean value) {
        deleteMessagesAsExitGroup = value;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }

    public void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }
}
