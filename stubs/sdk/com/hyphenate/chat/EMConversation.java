package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：环信 SDK 的会话。全部消息按时间存着（相当于数据库）；内存里的是其中最新的一段：
 * 登录时只有最后一条，loadMoreMsgFromDB 往前加载，新消息直接进内存。
 */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    /** 内存中第一条消息在 messages 里的下标 */
    private int loadedFrom = 0;

    EMConversation() {
    }

    public int getUnreadMsgCount() {
        synchronized (EMChatService.class) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
            return count;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMChatService.class) {
            for (EMMessage message : messages) {
                message.setUnread(false);
            }
        }
    }

    public void markMessageAsRead(String msgId) {
        synchronized (EMChatService.class) {
            int index = indexOf(msgId);
            if (index >= 0) {
                messages.get(index).setUnread(false);
            }
        }
    }

    /** 会话的全部消息数（含未加载进内存的） */
    public int getAllMsgCount() {
        synchronized (EMChatService.class) {
            return messages.size();
        }
    }

    /** 内存中的消息，旧的在前 */
    public List<EMMessage> getAllMessages() {
        synchronized (EMChatService.class) {
            return new ArrayList<EMMessage>(messages.subList(loadedFrom, messages.size()));
        }
    }

    /** startMsgId 之前的至多 pageSize 条（旧的在前），并载入内存；startMsgId 为空时从最新一条往前 */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (EMChatService.class) {
            int end = (startMsgId == null || startMsgId.length() == 0) ? messages.size() : indexOf(startMsgId);
            if (end < 0) {
                return new ArrayList<EMMessage>();
            }
            int start = Math.max(0, end - pageSize);
            loadedFrom = Math.min(loadedFrom, start);
            return new ArrayList<EMMessage>(messages.subList(start, end));
        }
    }

    public void removeMessage(String msgId) {
        synchronized (EMChatService.class) {
            int index = indexOf(msgId);
            if (index >= 0) {
                messages.remove(index);
                if (index < loadedFrom) {
                    loadedFrom--;
                }
            }
        }
    }

    /** 按消息时间插入；同一 id 已有时替换 */
    public void insertMessage(EMMessage message) {
        synchronized (EMChatService.class) {
            if (updateMessage(message)) {
                return;
            }
            int index = messages.size();
            while (index > 0 && messages.get(index - 1).getMsgTime() > message.getMsgTime()) {
                index--;
            }
            messages.add(index, message);
            if (index < loadedFrom) {
                loadedFrom++;
            }
        }
    }

    /** 用这条消息（含扩展属性）替换同一 id 的消息；没有这条时返回 false */
    public boolean updateMessage(EMMessage message) {
        synchronized (EMChatService.class) {
            int index = indexOf(message.getMsgId());
            if (index < 0) {
                return false;
            }
            messages.set(index, message);
            return true;
        }
    }

    public void clearAllMessages() {
        synchronized (EMChatService.class) {
            messages.clear();
            loadedFrom = 0;
        }
    }

    public EMMessage getLastMessage() {
        synchronized (EMChatService.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** 登录时：内存里只留最后一条 */
    void reload() {
        loadedFrom = Math.max(0, messages.size() - 1);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
