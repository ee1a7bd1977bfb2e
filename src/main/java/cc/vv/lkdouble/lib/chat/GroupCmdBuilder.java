/*
 * Builds the JSON text of group and user command messages. Each method fills a fresh JSONObject
 * with a "cmdType" code taken from the fixed fields, adds its own keys, and returns the result as
 * a string. The create, join and invite builders first look up the sender's nickname for that
 * group in GroupUserDao, falling back to the stored USER_NICK preference. The member-join builder
 * takes its nickname from the caller instead. The three user builders read USER_ID and USER_NICK
 * from preferences and differ only in their cmdType, and no builder keeps state between calls, so
 * they can be called in any order.
 */
package cc.vv.lkdouble.lib.chat;

import android.text.TextUtils;

import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.global.RedPacketApplication;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * Desc:群组cmd构造帮助类
 */
public class GroupCmdBuilder {
    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static GroupCmdBuilder instance = null;
    /**
     * The seven codes are the strings "0" to "6", assigned once in the constructor, and every
     * builder writes exactly one of them under "cmdType".
     */
    private final String cmdType0;//创建群
    private final String cmdType1;//加入群
    private final String cmdType2;//邀请入群
    private final String cmdType3;//成员入群
    private final String cmdType4;//用户信息同步查询
    private final String cmdType5;//用户信息同步
    private final String cmdType6;//用户信息更新

    public static GroupCmdBuilder getInstance() {
        if (instance == null) {
            synchronized (GroupCmdBuilder.class) {
                if (instance == null) {
                    instance = new GroupCmdBuilder();
                }
            }
        }
        return instance;
    }

    public GroupCmdBuilder() {
        cmdType0 = "0";
        cmdType1 = "1";
        cmdType2 = "2";
        cmdType3 = "3";
        cmdType4 = "4";
        cmdType5 = "5";
        cmdType6 = "6";
    }

    public String buildCreateCmd(String groupId, String groupNick, String groupAvatar) {
        // The group-specific nickname wins. TextUtils.isEmpty treats both null and "" as missing,
        // so either falls through to the global USER_NICK preference, and if that is unset too the
        // payload carries "".
        String userNick =
                GroupUserDao.getInstance().getGroupUserNick(RedPacketApplication.getContext(), groupId);
        if (TextUtils.isEmpty(userNick)) {
            userNick = LKPrefUtils.getString("USER_NICK", "");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Example: group "g1", name "Team", avatar "a.png" and resolved nick "nick1" yield
            // {"cmdType":"0","groupId":"g1","groupNick":"Team","groupAvatar":"a.png","userNick":"nick1"}.
            // A null argument makes JSONObject drop that key rather than store null.
            jsonObject.put("cmdType", cmdType0);
            jsonObject.put("groupId", groupId);
            jsonObject.put("groupNick", groupNick);
            jsonObject.put("groupAvatar", groupAvatar);
            jsonObject.put("userNick", userNick);
        } catch (JSONException e) {
            // The handler only prints the stack trace, and the partly filled object is still
            // returned as a string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String buildInviteCmd(String groupId, String groupNick, String groupAvatar,
                                 String invitedNick) {
        String userNick =
                GroupUserDao.getInstance().getGroupUserNick(RedPacketApplication.getContext(), groupId);
        if (TextUtils.isEmpty(userNick)) {
            userNick = LKPrefUtils.getString("USER_NICK", "");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", cmdType2);
            jsonObject.put("groupId", groupId);
            jsonObject.put("groupNick", groupNick);
            jsonObject.put("groupAvatar", groupAvatar);
            // Unlike the create and join payloads, no separate userNick key is sent. The inviter's
            // resolved nickname and invitedNick are joined into one ready-made sentence under
            // "inviteMsg".
            jsonObject.put("inviteMsg", userNick + "邀请" + invitedNick + "加入了群聊");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String buildMemberJoinCmd(String groupId, String groupNick, String groupAvatar,
                                     String userId, String userNick) {
        // There is no DAO lookup here: userId and userNick come straight from the caller, so they
        // describe the joining member rather than the local user.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", cmdType3);
            jsonObject.put("groupId", groupId);
            jsonObject.put("groupNick", groupNick);
            jsonObject.put("groupAvatar", groupAvatar);
            jsonObject.put("userId", userId);
            jsonObject.put("userNick", userNick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String buildUserStatusCmd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", cmdType4);
            // Each value is an empty string when nothing is stored; the same defaults apply in the
            // update and sync builders below.
            jsonObject.put("userId", LKPrefUtils.getString("USER_ID", ""));
            jsonObject.put("userNick", LKPrefUtils.getString("USER_NICK", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String buildJoinCmd(String groupId, String groupNick, String groupAvatar) {
        String userNick =
                GroupUserDao.getInstance().getGroupUserNick(RedPacketApplication.getContext(), groupId);
        if (TextUtils.isEmpty(userNick)) {
            userNick = LKPrefUtils.getString("USER_NICK", "");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Same keys as the create payload; only the cmdType "1" differs.
            jsonObject.put("cmdType", cmdType1);
            jsonObject.put("groupId", groupId);
            jsonObject.put("groupNick", groupNick);
            jsonObject.put("groupAvatar", groupAvatar);
            jsonObject.put("userNick", userNick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String buildUserUpdateCmd() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Code "6". The sync builder below uses "5" and the status builder "4", all with the
            // same userId and userNick contents, so cmdType alone tells the three apart.
            jsonObject.put("cmdType", cmdType6);
            jsonObject.put("userId", LKPrefUtils.getString("USER_ID", ""));
            jsonObject.put("userNick", LKPrefUtils.getString("USER_NICK", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String buildUserSyncCmd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdType", cmdType5);
            jsonObject.put("userId", LKPrefUtils.getString("USER_ID", ""));
            jsonObject.put("userNick", LKPrefUtils.getString("USER_NICK", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
