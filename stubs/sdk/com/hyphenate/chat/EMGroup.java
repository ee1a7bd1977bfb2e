package com.hyphenate.chat;

/**
 * 替身：环信 SDK 的群组对象。应用不读它的内容，只看有没有。
 */
public class EMGroup {

    /**
     * Nothing here is public, unlike the real EMGroup with its getGroupId, name and member list.
     */
    final String groupId;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }
}
