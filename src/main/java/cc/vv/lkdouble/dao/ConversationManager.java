/*
 * Builds the chat list from the Hyphenate chat SDK. For each local conversation it takes the last
 * message, stamps it with the unread count, display tag, pinned flag and mute flag as message
 * attributes, and then sorts so pinned entries come first and newer ones follow. sortConversations
 * reads the "isUp" attribute that getConversations sets, so it expects messages already stamped
 * that way. SDK failures are printed and yield 0, an empty list or false.
 */
package cc.vv.lkdouble.dao;

import android.text.TextUtils;

import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

public class ConversationManager {
    private static ConversationManager instance;

    private ConversationManager() {
    }

    /**
     * Lazily creates the shared instance; the second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static ConversationManager getInstance() {
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }
        return instance;
    }

    public int getUnreadCount() {
        int ret = 0;
        try {
            ret = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ArrayList<EMMessage> getConversations() {
        ArrayList<EMMessage> ret = new ArrayList<EMMessage>();
        ret.clear();
        try {
            EMChatManager chatManager = EMClient.getInstance().chatManager();
            Map<String, EMConversation> allConversations = chatManager.getAllConversations();
            if (allConversations != null) {
                Iterator iterator = allConversations.entrySet().iterator();
                EMMessage lastMessage;
                EMConversation conversation;
                String imTag;
                while (iterator.hasNext()) {
                    Map.Entry<String, EMConversation> entry =  (Map.Entry) iterator.next();
                    imTag = entry.getKey();
                    // Only each conversation's last message is kept, and conversations with no
                    // message are skipped.
                    lastMessage = entry.getValue().getLastMessage();
                    if (lastMessage == null) {
                        continue;
                    }
                    conversation = chatManager.getConversation(imTag);
                    if (conversation == null) {
                        continue;
                    }
                    // The attributes are written onto the SDK's own message objects, so callers
                    // read unreadMsgCount, imTag, isUp and isSilence from each returned entry.
                    lastMessage.setAttribute("unreadMsgCount", conversation.getUnreadMsgCount());
                    String conversationType = lastMessage.getStringAttribute("conversationType", "0");
                    // Only conversationType "1" keeps the raw key. Any other value, including the
                    // default "0", has every "double" removed, so "double123" becomes "123". That
                    // tag then feeds the pinned key and the no-disturb check.
                    if (!"1".equals(conversationType)) {
                        imTag = imTag.replace("double", "");
                    }
                    lastMessage.setAttribute("imTag", imTag);
                    // Pinned state comes from preferences under topStatusPrefix plus the tag; missing
                    // means 0.
                    int result = LKPrefUtils.getInt(PrefKeys.topStatusPrefix + imTag, 0);
                    lastMessage.setAttribute("isUp", result);
                    // isSilence is 1 when no-disturb is set for this tag, else 0.
                    if (MessageNotifyManager.getInstance().isNoDisturb(RedPacketApplication.getContext(), imTag)) {
                        lastMessage.setAttribute("isSilence", 1);
                    } else {
                        lastMessage.setAttribute("isSilence", 0);
                    }
                    ret.add(lastMessage);
                }
            }
            sortConversations(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void sortConversations(ArrayList<EMMessage> conversationsList) {
        // Sorts in place. For differing isUp values the result is rhsUp - lhsUp, so lhs 1 against
        // rhs 0 gives -1 and the pinned lhs goes first.
        Collections.sort(conversationsList, new Comparator() {

            // Higher "isUp" first, then newest message first
            public int compareMessages(EMMessage lhs, EMMessage rhs) {
                int ret = 0;
                try {
                    int rhsUp = rhs.getIntAttribute("isUp");
                    int lhsUp = lhs.getIntAttribute("isUp");
                    if (lhsUp != rhsUp) {
                        return rhsUp - lhsUp;
                    }else {
                        long lhsTime = lhs.getMsgTime();
                        long rhsTime = rhs.getMsgTime();
                        // The sign of the long difference is mapped to -1, 0 or 1 rather than
                        // narrowed to int; for example, lhs newer by 5000 ms gives diff -5000 and
                        // ret -1, so lhs sorts first.
                        long diff = rhsTime - lhsTime;
                        if (diff > 0) {
                            ret = 1;
                        }else if (diff < 0) {
                            ret = -1;
                        }else {
                            ret = 0;
                        }
                    }
                } catch (HyphenateException e) {
                    // If reading isUp throws, the exception is printed and the pair compares as
                    // equal, since ret is still 0.
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return this.compareMessages((EMMessage)lhs, (EMMessage)rhs);
            }
        });
    }

    public boolean deleteConversation(String imTag, boolean withMsg) {
        boolean ret = false;
        // An empty or null tag returns false without calling the SDK; otherwise the method returns
        // the SDK's result, or false after an exception.
        if (!TextUtils.isEmpty(imTag)) {
            try {
                ret = EMClient.getInstance().chatManager().deleteConversation(imTag, withMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
