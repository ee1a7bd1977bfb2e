/*
 * Wraps group-manager calls for creating and reading a group, leaving or destroying it, and adding
 * or removing members. createGroup2 and getGroup2 run on the caller's thread and report failure by
 * returning null. The other operations each start a new thread, return at once, and only print a
 * stack trace on HyphenateException, so callers get neither a result nor an error back. Every call
 * goes through the shared EMClient instance.
 */
package cc.vv.lkdouble.lib.chat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * Desc:群组操作类
 */
public class GroupOpsHelper {
    /**
     * Created on the first getInstance call; the private constructor stops other classes from
     * making their own.
     */
    private static GroupOpsHelper instance;

    public static GroupOpsHelper getInstance() {
        if (instance == null) {
            synchronized (GroupOpsHelper.class) {
                if (instance == null) {
                    instance = new GroupOpsHelper();
                }
            }
        }
        return instance;
    }

    private GroupOpsHelper() {
    }


    /**
     * 创建群
     */
    public EMGroup createGroup2(int maxUsers, String groupName, String desc, String[] members,
                                String reason) {
        EMGroup emGroup;
        try {
            EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
            // Zero becomes 200, so createGroup2(0, ...) creates a group capped at 200 members. Any
            // other value, negative included, is passed unchanged.
            if (maxUsers == 0) {
                maxUsers = 200;
            }
            option.maxUsers = maxUsers;
            // A private group in which ordinary members may invite others.
            option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
            // 创建群组
            emGroup = EMClient.getInstance()
                    .groupManager()
                    .createGroup(groupName, desc, members, reason, option);
        } catch (HyphenateException e) {
            e.printStackTrace();
            LKLogUtils.e("群组创建异常====" + e.toString());
            // Failure shows up only as a null return plus the log line, so callers must null-check
            // before using the group.
            emGroup = null;
        }
        return emGroup;
    }

    /**
     * 离开群
     *
     * @param groupId 群ID
     */
    public void leaveGroup2(final String groupId) {
        // The SDK call runs on a throwaway thread. The method returns before the leave completes,
        // and failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().leaveGroup(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 删除群成员
     *
     * @param groupId  群ID
     * @param memberId 成员ID
     */
    public void removeMember(final String groupId, final String memberId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().removeUserFromGroup(groupId, memberId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 添加群成员
     *
     * @param isPublic true-直接加入，false-发送邀请
     * @param groupId  群ID
     * @param members  成员
     */
    public void addMembers(final boolean isPublic, final String groupId, final String[] members) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // false sends invitations with a null reason; true adds the members to the
                    // group directly.
                    if (!isPublic) {
                        // 邀请群成员
                        EMClient.getInstance().groupManager().inviteUser(groupId, members, null);
                    } else {
                        // 群成员直接加入群
                        EMClient.getInstance().groupManager().addUsersToGroup(groupId, members);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 解散群
     *
     * @param groupId 群ID
     */
    public void destroyGroup2(final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same fire-and-forget pattern: nothing tells the caller whether the group was
                    // destroyed.
                    EMClient.getInstance().groupManager().destroyGroup(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 根据群ID获取群详情
     */
    public EMGroup getGroup2(String groupId) {
        // 优先取缓存，缓存没有时，通过getGroupFromServer去服务器获取
        EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
        // The server is asked only on a local cache miss. That fetch blocks the calling thread,
        // and if it throws, the method returns null.
        if (emGroup == null) {
            try {
                emGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        return emGroup;
    }

}
