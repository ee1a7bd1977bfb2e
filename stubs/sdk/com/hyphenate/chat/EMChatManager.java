/*
 * Hyphenate sends messages in the background and calls back later. This stub instead runs the
 * status callback and any delivery to logged-in receivers before sendMessage returns, on the
 * caller's thread.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身：环信 SDK 的消息管理。会话是当前登录帐号的；发送时把副本投给接收帐号（单聊）或其余群成员（群聊），
 * 接收帐号在本机登录着就马上告诉消息监听，否则等它下次登录。
 */
public class EMChatManager {

    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** 没登录时或群不存在、自己不在群里时发送失败；成功时状态为 SUCCESS，回调 onSuccess */
    public void sendMessage(EMMessage message) {
        List<Object> now = null;
        String error = null;
        int code = 0;
        synchronized (EMChatService.class) {
            String user = EMChatService.currentUser;
            if (user == null) {
                error = "not logged in";
                code = 201;
            } else {
                if (message.getFrom() == null) {
                    message.setFrom(user);
                }
                List<String> receivers = EMChatService.receivers(message);
                if (receivers == null) {
                    error = "group " + message.getTo() + " not found or not a member";
                    code = 600;
                } else {
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (message.getType() != EMMessage.Type.CMD) {
                        EMChatService.conversation(user, message.getUserName(), true).insertMessage(message);
                    }
                    now = EMChatService.route(message, receivers);
                }
            }
            if (error != null) {
                message.setStatus(EMMessage.Status.FAIL);
            }
        }
        EMCallBack callback = message.getStatusCallback();
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(code, error);
            }
        }
        if (now != null) {
            EMClient.getInstance().dispatch(now);
        }
    }

    /** 当前帐号的会话，没有时为 null */
    public EMConversation getConversation(String conversationId) {
        synchronized (EMChatService.class) {
            if (EMChatService.currentUser == null) {
                return null;
            }
            return EMChatService.conversation(EMChatService.currentUser, conversationId, false);
        }
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (EMChatService.class) {
            Map<String, EMConversation> all = new LinkedHashMap<String, EMConversation>();
            Map<String, EMConversation> mine = EMChatService.currentUser == null ? null
                    : EMChatService.conversations.get(EMChatService.currentUser);
            if (mine != null) {
                all.putAll(mine);
            }
            return all;
        }
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** 删掉会话和它的消息（替身不分 deleteMessages）；原本就没有这个会话时也返回 true */
    public boolean deleteConversation(String conversationId, boolean deleteMessages) {
        synchronized (EMChatService.class) {
            Map<String, EMConversation> mine = EMChatService.currentUser == null ? null
                    : EMChatService.conversations.get(EMChatService.currentUser);
            if (mine != null) {
                mine.remove(conversationId);
            }
            return true;
        }
    }

    /** 存进当前帐号的会话（会话 id 为 message.getUserName()），没有会话时新建 */
    public void saveMessage(EMMessage message) {
        synchronized (EMChatService.class) {
            if (EMChatService.currentUser != null) {
                EMChatService.conversation(EMChatService.currentUser, message.getUserName(), true).insertMessage(message);
            }
        }
    }

    /** 告诉消息监听：普通消息走 onMessageReceived，透传消息走 onCmdMessageReceived */
    void tellReceived(List<EMMessage> messages, boolean cmd) {
        for (EMMessageListener listener : listeners) {
            if (cmd) {
                listener.onCmdMessageReceived(new ArrayList<EMMessage>(messages));
            } else {
                listener.onMessageReceived(new ArrayList<EMMessage>(messages));
            }
        }
    }
}
