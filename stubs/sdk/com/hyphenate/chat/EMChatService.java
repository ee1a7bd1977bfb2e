package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 替身专用（环信 SDK 没有这个类）：进程内聊天服务的共享状态——帐号和密码、每个帐号的会话、
 * 群成员、等帐号下次登录再告诉监听的事件、本机当前登录的帐号。
 * 后台替身（stubs/server）通过 setGroupMembers 告知群成员，通过 deliver 推送它造出的消息。
 */
public class EMChatService {

    static final Map<String, String> passwords = new HashMap<String, String>();
    static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    static final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
    /** 帐号未登录时攒下的事件：EMMessage 或 EMGroupManager.GroupEvent，按到达顺序 */
    static final Map<String, List<Object>> pending = new HashMap<String, List<Object>>();
    /** 本机当前登录的帐号，没有时为 null */
    static String currentUser;

    /** Sets who is in a chat group (chat user names, i.e. uid+"double"); null or empty removes the group. */
    public static void setGroupMembers(String groupId, List<String> members) {
        List<Object> now;
        synchronized (EMChatService.class) {
            now = changeGroup(groupId, members, "");
        }
        EMClient.getInstance().dispatch(now);
    }

    /** Delivers a message built by a server (from/to/chatType/body/ext already set) to its recipient account(s), as if sent by msg.getFrom(). */
    public static void deliver(EMMessage msg) {
        List<Object> now = new ArrayList<Object>();
        synchronized (EMChatService.class) {
            List<String> receivers = receivers(msg);
            if (receivers != null) {
                msg.setDirection(EMMessage.Direct.SEND);
                msg.setStatus(EMMessage.Status.SUCCESS);
                if (msg.getType() != EMMessage.Type.CMD) {
                    conversation(msg.getFrom(), msg.getUserName(), true).insertMessage(msg);
                }
                now = route(msg, receivers);
            }
        }
        EMClient.getInstance().dispatch(now);
    }

    /** The server drops this device's link with the given code (206: the account logged in on another device, 207: removed). */
    public static void disconnect(int error) {
        synchronized (EMChatService.class) {
            currentUser = null;
        }
        EMClient.getInstance().tellDisconnected(error);
    }

    /** Forgets every account, message and group (tests call it between tests). */
    public static synchronized void reset() {
        passwords.clear();
        conversations.clear();
        groups.clear();
        pending.clear();
        currentUser = null;
    }

    // ---- 以下供本包使用，调用方持有 EMChatService.class 锁 ----

    static EMConversation conversation(String account, String conversationId, boolean create) {
        Map<String, EMConversation> map = conversations.get(account);
        if (map == null) {
            if (!create) {
                return null;
            }
            map = new LinkedHashMap<String, EMConversation>();
            conversations.put(account, map);
        }
        EMConversation conversation = map.get(conversationId);
        if (conversation == null && create) {
            conversation = new EMConversation();
            map.put(conversationId, conversation);
        }
        return conversation;
    }

    /** 单聊为接收帐号；群聊为发送人之外的群成员；群不存在或发送人不在群里时为 null */
    static List<String> receivers(EMMessage msg) {
        List<String> receivers = new ArrayList<String>();
        if (msg.getChatType() == EMMessage.ChatType.Chat) {
            receivers.add(msg.getTo());
            return receivers;
        }
        Set<String> members = groups.get(msg.getTo());
        if (members == null || !members.contains(msg.getFrom())) {
            return null;
        }
        for (String member : members) {
            if (!member.equals(msg.getFrom())) {
                receivers.add(member);
            }
        }
        return receivers;
    }

    /** 给每个接收帐号存一份副本；当前登录帐号的返回给调用方去告诉监听，其余的等下次登录 */
    static List<Object> route(EMMessage msg, List<String> receivers) {
        List<Object> now = new ArrayList<Object>();
        for (String receiver : receivers) {
            EMMessage copy = msg.copyForReceiver(receiver);
            if (copy.getType() != EMMessage.Type.CMD) {
                conversation(receiver, copy.getUserName(), true).insertMessage(copy);
            }
            tell(receiver, copy, now);
        }
        return now;
    }

    static void tell(String account, Object event, List<Object> now) {
        if (account.equals(currentUser)) {
            now.add(event);
        } else {
            List<Object> list = pending.get(account);
            if (list == null) {
                list = new ArrayList<Object>();
                pending.put(account, list);
            }
            list.add(event);
        }
    }

    /** 换群成员，给加入的、移出的（群解散时为全部旧成员）各记一个群事件 */
    static List<Object> changeGroup(String groupId, List<String> members, String inviter) {
        List<Object> now = new ArrayList<Object>();
        Set<String> old = groups.remove(groupId);
        if (old == null) {
            old = new LinkedHashSet<String>();
        }
        if (members == null || members.isEmpty()) {
            for (String member : old) {
                tell(member, new EMGroupManager.GroupEvent(EMGroupManager.GroupEvent.DESTROYED, groupId, inviter), now);
            }
            return now;
        }
        Set<String> current = new LinkedHashSet<String>(members);
        groups.put(groupId, current);
        for (String member : old) {
            if (!current.contains(member)) {
                tell(member, new EMGroupManager.GroupEvent(EMGroupManager.GroupEvent.REMOVED, groupId, inviter), now);
            }
        }
        for (String member : current) {
            if (!old.contains(member)) {
                tell(member, new EMGroupManager.GroupEvent(EMGroupManager.GroupEvent.JOINED, groupId, inviter), now);
            }
        }
        return now;
    }
}
