package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身：环信 SDK 的群组管理。群成员存在 EMChatService（后台替身也通过它改成员）；
 * 成员变化时告诉相关帐号的群组监听：加入 onAutoAcceptInvitationFromGroup，被移出 onUserRemoved，群没了 onGroupDestroyed。
 */
public class EMGroupManager {

    /**
     * createGroup never reads these options here, while the real SDK applies them to the group it
     * creates.
     */
    public static class EMGroupOptions {
        public int maxUsers;
        public EMGroupStyle style;
    }

    /**
     * Only one style is here, while the real EMGroupStyle also has owner-only private styles and
     * public styles.
     */
    public enum EMGroupStyle {EMGroupStylePrivateMemberCanInvite}

    /** 一个待告诉的群事件 */
    static class GroupEvent {
        static final int JOINED = 0;
        static final int REMOVED = 1;
        static final int DESTROYED = 2;

        final int kind;
        final String groupId;
        final String inviter;

        GroupEvent(int kind, String groupId, String inviter) {
            this.kind = kind;
            this.groupId = groupId;
            this.inviter = inviter;
        }
    }

    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();
    private static long lastGroupId = 0;

    EMGroupManager() {
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** 建群，成员为自己和 allMembers */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                               EMGroupOptions option) throws HyphenateException {
        String groupId;
        List<Object> now;
        synchronized (EMChatService.class) {
            String user = loggedIn();
            // The id comes from the clock here instead of from the server, and groupName, desc,
            // reason and option are ignored.
            groupId = String.valueOf(Math.max(System.currentTimeMillis(), lastGroupId + 1));
            lastGroupId = Long.parseLong(groupId);
            List<String> members = new ArrayList<String>();
            members.add(user);
            members.addAll(Arrays.asList(allMembers));
            now = EMChatService.changeGroup(groupId, members, user);
        }
        EMClient.getInstance().dispatch(now);
        return new EMGroup(groupId);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        String user;
        synchronized (EMChatService.class) {
            user = loggedIn();
        }
        change(groupId, null, user, false);
    }

    /**
     * There is no owner check here, so any logged-in account may remove, add or invite members or
     * destroy the group, which the real server allows only to the group's owner or admins.
     */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        change(groupId, null, username, false);
    }

    /**
     * Invitees join at once here, while in the real SDK an invitation can need the invitee to
     * accept it.
     */
    public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
        change(groupId, beInvitedUsernames, null, false);
    }

    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        change(groupId, newmembers, null, false);
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        change(groupId, null, null, true);
    }

    /** 本机帐号所在的群，不在时为 null */
    public EMGroup getGroup(String groupId) {
        synchronized (EMChatService.class) {
            Set<String> members = EMChatService.groups.get(groupId);
            if (members == null || !members.contains(EMChatService.currentUser)) {
                return null;
            }
            return new EMGroup(groupId);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        synchronized (EMChatService.class) {
            if (!EMChatService.groups.containsKey(groupId)) {
                throw new HyphenateException(600, "group " + groupId + " not found");
            }
            return new EMGroup(groupId);
        }
    }

    /** 加人（add）、减一个人（remove）或解散（destroy） */
    private void change(String groupId, String[] add, String remove, boolean destroy) throws HyphenateException {
        List<Object> now;
        synchronized (EMChatService.class) {
            String user = loggedIn();
            Set<String> members = EMChatService.groups.get(groupId);
            if (members == null) {
                throw new HyphenateException(600, "group " + groupId + " not found");
            }
            List<String> next = new ArrayList<String>(members);
            if (add != null) {
                next.addAll(Arrays.asList(add));
            }
            if (remove != null) {
                next.remove(remove);
            }
            if (destroy) {
                next.clear();
            }
            now = EMChatService.changeGroup(groupId, next, user);
        }
        EMClient.getInstance().dispatch(now);
    }

    private String loggedIn() throws HyphenateException {
        if (EMChatService.currentUser == null) {
            throw new HyphenateException(201, "not logged in");
        }
        return EMChatService.currentUser;
    }

    /** 告诉群组监听 */
    void tell(GroupEvent event) {
        for (EMGroupChangeListener listener : listeners) {
            if (event.kind == GroupEvent.JOINED) {
                // Unlike the real SDK, this passes the invite message and, in the branches below,
                // the group name as empty strings.
                listener.onAutoAcceptInvitationFromGroup(event.groupId, event.inviter, "");
            } else if (event.kind == GroupEvent.REMOVED) {
                listener.onUserRemoved(event.groupId, "");
            } else {
                listener.onGroupDestroyed(event.groupId, "");
            }
        }
    }
}
