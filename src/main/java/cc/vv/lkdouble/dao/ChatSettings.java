/*
 * Stores one boolean per group that says whether member nicknames are hidden. It lives in
 * preferences under a fixed prefix plus the group id, and a group that was never written reads as
 * not hidden.
 */
package cc.vv.lkdouble.dao;

import android.content.Context;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * 群聊设置：是否隐藏群成员昵称（默认显示），按 groupId 存在偏好里
 */
public class ChatSettings {
    private static final String HIDE_MEMBER_NICK_PREFIX = "IM_HIDE_MEMBER_NICK_";
    private static ChatSettings instance;

    public static ChatSettings getInstance() {
        if (instance == null) {
            instance = new ChatSettings();
        }
        return instance;
    }

    /**
     * Example: groupId "g1" reads the key "IM_HIDE_MEMBER_NICK_g1"; show and hide write that same
     * key.
     */
    public boolean isMemberNickHidden(Context context, String groupId) {
        return LKPrefUtils.getBoolean(HIDE_MEMBER_NICK_PREFIX + groupId, false);
    }

    public void showMemberNick(Context context, String groupId) {
        LKPrefUtils.putBoolean(HIDE_MEMBER_NICK_PREFIX + groupId, false);
    }

    public void hideMemberNick(Context context, String groupId) {
        LKPrefUtils.putBoolean(HIDE_MEMBER_NICK_PREFIX + groupId, true);
    }
}
