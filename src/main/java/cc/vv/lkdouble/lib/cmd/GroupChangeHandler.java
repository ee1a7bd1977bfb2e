/*
 * Reacts to chat SDK group events. Most callbacks only log their arguments. An auto-accepted
 * invitation, a group being dissolved and the user being removed from a group also change local
 * records. Leaving a group writes its id through DeleteGroupDao at once; 1.5 s later, on the main
 * handler, the group's stored members are deleted and BROADCAST_GROUP_DELETE or
 * BROADCAST_GROUP_REMOVE is sent with GROUP_ID. Rejoining through an auto-accepted invitation
 * removes that id again and stores the user's nickname for the group.
 */
package cc.vv.lkdouble.lib.cmd;

import android.content.Intent;
import android.text.TextUtils;

import cc.vv.lkdouble.dao.DeleteGroupDao;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.EMGroupChangeListener;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

public class GroupChangeHandler implements EMGroupChangeListener {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static GroupChangeHandler instance = null;

    private GroupChangeHandler() {
    }

    public static GroupChangeHandler getInstance() {
        if (instance == null) {
            synchronized (GroupChangeHandler.class) {
                if (instance == null) {
                    instance = new GroupChangeHandler();
                }
            }
        }

        return instance;
    }

    /**
     * 收到加入群的邀请，随后自动加入
     *
     * @param groupId
     * @param inviter
     * @param reason
     */
    @Override
    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String reason) {

        // Removes the id that onGroupDestroyed and onUserRemoved insert, so rejoining a group
        // undoes an earlier leave record.
        DeleteGroupDao.getInstance().deleteGroup(RedPacketApplication.getContext(), groupId);
        LKLogUtils.e("===群邀请===" + groupId + "===邀请人:" + inviter + "===" + reason);

        //在群内是否有昵称
        String groupUserNick = GroupUserDao.getInstance().getGroupUserNick(RedPacketApplication.getContext(), groupId);
        // With no group nickname stored, the USER_NICK preference is used instead, or an empty
        // string if that is unset; the save below always runs, so an existing nickname is written
        // back unchanged.
        if (TextUtils.isEmpty(groupUserNick))
            groupUserNick = LKPrefUtils.getString("USER_NICK", "");
        GroupUserDao.getInstance().saveGroupUserNick(RedPacketApplication.getContext(), groupId, groupUserNick);
    }

    /**
     * 群组邀请被接受
     *
     * @param s
     * @param s1
     * @param s2
     */
    @Override
    public void onInvitationAccepted(String s, String s1, String s2) {
        // The invitation callbacks from here onward only log their three unnamed arguments.
        LKLogUtils.e("===群组邀请被接受===" + s + "===" + s1 + "===" + s2);
    }

    /**
     * 群组邀请被拒绝
     *
     * @param s
     * @param s1
     * @param s2
     */
    @Override
    public void onInvitationDeclined(String s, String s1, String s2) {
        LKLogUtils.e("===群组邀请被拒绝===" + s + "===" + s1 + "===" + s2);
    }

    /**
     * 收到邀请
     *
     * @param groupId
     * @param groupName
     * @param inviter
     * @param reason
     */
    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        // Only logs; invitations that are not auto-accepted change no local data.
        LKLogUtils.e("===收到加入群组的邀请===" + groupId + "===" + groupName + "===" + inviter + "===" + reason);
    }

    /**
     * 收到申请加入
     *
     * @param groupId
     * @param groupName
     * @param applicant
     * @param reason
     */
    @Override
    public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {
        // The application callbacks below only log and never change local records.
        LKLogUtils.e("===收到加群申请===" + groupId + "===" + groupName + "===" + applicant + "===" + reason);
    }

    /**
     * 加群申请被同意
     *
     * @param groupId
     * @param groupName
     * @param accepter
     */
    @Override
    public void onApplicationAccept(String groupId, String groupName, String accepter) {
        LKLogUtils.e("===加群申请被同意===" + groupId + "===" + groupName + "===" + accepter);
    }

    /**
     * 加群申请被拒绝
     *
     * @param groupId
     * @param groupName
     * @param decliner
     * @param reason
     */
    @Override
    public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
        LKLogUtils.e("===加群申请被拒绝===" + groupId + "===" + groupName + "===" + decliner + "===" + reason);
    }

    /**
     * 群组被创建者解散
     *
     * @param groupId
     * @param groupName
     */
    @Override
    public void onGroupDestroyed(final String groupId, String groupName) {

        // The id is recorded immediately, so it is already present during the 1.5 s before the
        // group's members are deleted.
        DeleteGroupDao.getInstance().insertGroup(RedPacketApplication.getContext(), groupId);
        LKLogUtils.e("===群组被创建者解散===" + groupId + "===" + groupName);

        // The deletion and the broadcast wait 1500 ms and then run on the main handler's thread,
        // not on the SDK callback thread.
        long delayTime = 1500L;
        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupUserDao.getInstance().deleteGroupUsers(RedPacketApplication.getContext(), groupId);

                Intent intent = new Intent("BROADCAST_GROUP_DELETE");
                // Receivers read the affected group's id from the GROUP_ID extra.
                intent.putExtra("GROUP_ID", groupId);
                RedPacketApplication.getContext().sendBroadcast(intent);
            }
        }, delayTime);
    }

    /**
     * 用户被创建者从群中移除
     *
     * @param groupId
     * @param groupName
     */
    @Override
    public void onUserRemoved(final String groupId, final String groupName) {
        LKLogUtils.e("===被创建者移除该群===" + groupId + "===" + groupName);

        // Follows the same record, wait, delete and broadcast sequence as onGroupDestroyed; only
        // the action BROADCAST_GROUP_REMOVE differs, so receivers can tell removal from
        // dissolution.
        DeleteGroupDao.getInstance().insertGroup(RedPacketApplication.getContext(), groupId);

        long delayTime = 1500L;
        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupUserDao.getInstance().deleteGroupUsers(RedPacketApplication.getContext(), groupId);
                Intent intent = new Intent("BROADCAST_GROUP_REMOVE");
                intent.putExtra("GROUP_ID", groupId);
                RedPacketApplication.getContext().sendBroadcast(intent);
            }
        }, delayTime);
    }

}
