/*
 * Keeps a per-conversation mute flag in preferences under a fixed prefix plus the conversation
 * tag. A tag never written reads as not muted, and ChatHelper checks this flag before posting a
 * notification.
 */
package cc.vv.lkdouble.dao;

import android.content.Context;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * 会话的消息免打扰开关，按会话标识（单聊为对方 uid，群聊为 groupId）存在偏好里
 */
public class MessageNotifyManager {
    private static final String NO_DISTURB_PREFIX = "IM_NO_DISTURB_";
    private static MessageNotifyManager instance;

    public static MessageNotifyManager getInstance() {
        if (instance == null) {
            instance = new MessageNotifyManager();
        }
        return instance;
    }

    /**
     * Example: imTag "123" reads "IM_NO_DISTURB_123". A caller must pass the same tag format that
     * ChatHelper derives, or the flag is never found.
     */
    public boolean isNoDisturb(Context context, String imTag) {
        return LKPrefUtils.getBoolean(NO_DISTURB_PREFIX + imTag, false);
    }

    /**
     * 开启免打扰
     */
    public void addNoDisturb(Context context, String imTag) {
        LKPrefUtils.putBoolean(NO_DISTURB_PREFIX + imTag, true);
    }

    /**
     * 关闭免打扰
     */
    public void removeNoDisturb(Context context, String imTag) {
        LKPrefUtils.putBoolean(NO_DISTURB_PREFIX + imTag, false);
    }
}
