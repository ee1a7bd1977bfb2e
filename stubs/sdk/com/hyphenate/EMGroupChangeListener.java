/*
 * Implementers must define all nine methods, though the stub only ever calls three.
 */
package com.hyphenate;

/**
 * 替身：环信 SDK 的群组事件监听。替身在群成员变化时（EMChatService.setGroupMembers）发出
 * onAutoAcceptInvitationFromGroup、onUserRemoved、onGroupDestroyed；其余回调不会发出。
 */
public interface EMGroupChangeListener {

    void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

    void onApplicationReceived(String groupId, String groupName, String applicant, String reason);

    void onApplicationAccept(String groupId, String groupName, String accepter);

    void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);

    void onInvitationAccepted(String groupId, String invitee, String reason);

    void onInvitationDeclined(String groupId, String invitee, String reason);

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);

    void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);
}
