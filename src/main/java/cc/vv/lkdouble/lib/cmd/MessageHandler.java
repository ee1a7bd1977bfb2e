/*
 * Handles chat SDK message callbacks. Each ordinary message is filed under a contact key in the
 * local user store, unless that contact is on the deleted-user list, in which case the
 * conversation's history is cleared instead. Command messages are passed one at a time to
 * CmdMessageHandler. A broadcast announces new messages before a batch is processed, and another
 * refreshes the last-chat list after it.
 */
package cc.vv.lkdouble.lib.cmd;

import android.content.Context;
import android.content.Intent;

import cc.vv.lkdouble.dao.DeleteUserDao;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.dao.UserDao;
import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

public class MessageHandler implements EMMessageListener {

    private static MessageHandler instance = null;

    private MessageHandler() {
    }

    public static MessageHandler getInstance() {
        if (instance == null) {
            synchronized (MessageHandler.class) {
                if (instance == null) {
                    instance = new MessageHandler();
                }
            }
        }

        return instance;
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // Locks on the class object, the same lock getInstance uses, so two batches are never
        // processed at the same time.
        synchronized (MessageHandler.class) {
            Context applicationContext = RedPacketApplication.getContext();
            applicationContext.sendBroadcast(new Intent("IM_HAS_NEWMSG"));

            for (int i = 0; i < list.size(); i++) {
                EMMessage emMessage = list.get(i);
                String userName = "";
                // A conversationType of "1" keys the message by its recipient; a missing attribute
                // defaults to "0" and falls through to the sender, e.g. "abcdouble" becomes "abc".
                if ("1".equals(emMessage.getStringAttribute("conversationType", "0"))) {
                    userName = emMessage.getTo();
                } else {
                    // 去掉聊天帐号的"double"后缀
                    userName = emMessage.getUserName().replace("double", "");
                }

                if (DeleteUserDao.getInstance().containsUser(applicationContext, userName)) { //已经删除了
                    // Puts the suffix back to rebuild the chat account id whose history is
                    // cleared.
                    MessageManager.getInstance().clearMessages(userName + "double"); //清除聊天记录
                } else {
                    UserDao.getInstance().saveUserFromMessage(applicationContext, userName, emMessage, true);
                }
            }

            // Sent once per batch after every message has been stored or cleared.
            applicationContext.sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        LKLogUtils.e("========收到透传消息========");
        // Command messages take no lock and are forwarded in list order.
        for (int i = 0; i < list.size(); i++) {
            EMMessage emMessage = list.get(i);
            CmdMessageHandler.getInstance().onCmdMessageReceived(emMessage);
        }
    }

    /**
     * Read receipts, delivery receipts and message changes are ignored.
     */
    @Override
    public void onMessageReadAckReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

}
