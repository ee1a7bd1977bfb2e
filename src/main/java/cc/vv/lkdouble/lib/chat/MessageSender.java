/*
 * Builds chat messages and sends them through the Hyphenate EMClient chat manager, using one
 * shared instance. Each IMObj-based sender picks the recipient and chat type from the IMObj.
 * Conversation type "1" is a group chat addressed by imTag; any other value is a single chat
 * addressed by imTag plus "double". The sender then creates the body, stamps the common custom
 * attributes through setMessageAttributes and passes the message to sendWithCallback, which
 * reports to the caller's Handler. shareRedEnvelope reports through broadcasts instead, and the
 * two CMD senders only log the outcome. The instance holds no per-message state.
 */
package cc.vv.lkdouble.lib.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * 环信消息发送类
 */
public class MessageSender {

    /**
     * Created on the first getInstance call; the private constructor leaves that as the only way
     * to obtain one.
     */
    private static MessageSender instance = null;

    private MessageSender() {

    }

    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * 发送消息并设置回调
     *
     * @param message 环信消息
     * @param handler 发送结果handler
     */
    private void sendWithCallback(final EMMessage message, final Handler handler, final boolean needResult) {
        // Every status callback, including each progress update, posts an empty what=10011 to the
        // handler, so one message can produce several of them; onError also logs the code and
        // text.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(10011);
            }

            @Override
            public void onProgress(int progress, String status) {
                handler.sendEmptyMessage(10011);
            }

            @Override
            public void onError(int code, String error) {
                handler.sendEmptyMessage(10011);
                LKLogUtils.e(code + "====" + error);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // The what=10010 result, carrying the EMMessage in obj, is posted as soon as sendMessage
        // returns and does not wait for the status callbacks. With needResult false the caller
        // gets only the 10011 signal.
        if (needResult) postResult(handler, message);
        else
            handler.sendEmptyMessage(10011);
    }

    /**
     * Common attributes come first: messageType as a string, conversationType, the user's own
     * avatar from preferences, the peer's avatar and nick, and the read status. After them come
     * the extra fields for messageType 3, 4, 5 or 6; any other type carries only the common set.
     */
    private void setMessageAttributes(EMMessage msg, IMObj imObj, ChatType chatType) {
        msg.setChatType(chatType);
        msg.setAttribute("messageType", imObj.messageType + "");
        msg.setAttribute("conversationType", imObj.conversationType);
        msg.setAttribute("messageType", imObj.messageType + "");
        msg.setAttribute("avatar", LKPrefUtils.getString("USER_BIG_HEAD", ""));//自己的头像
        msg.setAttribute("otherAvatar", imObj.avatar);//对方的头像
        msg.setAttribute("otherNick", imObj.nick);//对方的nick
        msg.setAttribute("readStatus", imObj.readStatus);
        // The nick defaults to the USER_NICK preference. In a group conversation the user's group
        // nickname from GroupUserDao replaces it, but only when that nickname is non-empty.
        String nickName = LKPrefUtils.getString("USER_NICK", "");
        //如果是群聊需要接收群昵称
        if ("1".equals(imObj.conversationType)) {
            ///拿到当前用户在群的昵称
            String groupNick = GroupUserDao.getInstance().getGroupUserNick(RedPacketApplication.getContext(), imObj.imTag);
            if (!TextUtils.isEmpty(groupNick))
                nickName = groupNick;
        }
        msg.setAttribute("nick", nickName);
        // Types 4 and 6 both carry redEnvID and redEnvDesc; type 4 adds title and logo, and type 6
        // adds redEnvType instead.
        switch (imObj.messageType) {
            case 3:
                msg.setAttribute("imageWidth", imObj.imageWidth);
                msg.setAttribute("imageHeight", imObj.imageHeight);
                break;
            case 5:
                msg.setAttribute("cardUserID", imObj.cardUserID);
                msg.setAttribute("cardNick", imObj.cardNick);
                msg.setAttribute("cardHeadAvatar", imObj.cardHeadAvatar);
                break;
            case 4:
                msg.setAttribute("redEnvID", imObj.redEnvID);
                msg.setAttribute("redEnvTitle", imObj.redEnvTitle);
                msg.setAttribute("redEnvDesc", imObj.redEnvDesc);
                msg.setAttribute("redEnvLogo", imObj.redEnvLogo);
                break;
            case 6:
                msg.setAttribute("redEnvID", imObj.redEnvID);
                msg.setAttribute("redEnvDesc", imObj.redEnvDesc);
                msg.setAttribute("redEnvType", imObj.redEnvType);
                break;
        }
    }


    /**
     * Wraps the sent message in a what=10010 Message so the handler receives the EMMessage object
     * itself in obj.
     */
    private void postResult(Handler handler, EMMessage msg) {
        Message message = new Message();
        message.what = 10010;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Resetting the status to CREATE lets an already-sent EMMessage go through sendMessage again.
     * The attributes set on the first send are kept as they are. The caller already holds the
     * message, so only 10011 signals are posted.
     */
    public void resend(final Handler handler, EMMessage msg) {
        msg.setStatus(EMMessage.Status.CREATE);
        sendWithCallback(msg, handler, false);
    }

    //转发消息
    public void shareRedEnvelope(final IMObj obj, final Activity activity) {
        // Group conversations are addressed to imTag itself and single chats to imTag with
        // "double" appended. Every IMObj-based sender in this class uses this same rule.
        String to = obj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        // 会话类型"1"为群聊
        if ("1".equals(obj.conversationType)) {
            to = obj.imTag;
            chatType = ChatType.GroupChat;
        }
        // The text body is "[红包] " followed by the envelope title; the envelope fields themselves
        // travel in the attributes.
        EMMessage msg = EMMessage.createTxtSendMessage("[红包] " + obj.redEnvTitle, to);
        setMessageAttributes(msg, obj, chatType);
        // Success and error both broadcast the same SENDMSG_STATUS extra on the
        // conversation-specific action BROADCAST_LOADLAST_SHAREMSG plus imTag. Progress updates
        // are ignored.
        msg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent("BROADCAST_LOADLAST_SHAREMSG" + obj.imTag);
                intent.putExtra("SENDMSG_STATUS", true);
                activity.sendBroadcast(intent);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String error) {
                Intent intent = new Intent("BROADCAST_LOADLAST_SHAREMSG" + obj.imTag);
                intent.putExtra("SENDMSG_STATUS", true);
                activity.sendBroadcast(intent);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(msg);
        // A first broadcast on the same action carries the message itself as EMMESSAGE_SHAREMSG.
        // It is sent straight after sendMessage and does not depend on the status broadcast.
        Intent intent = new Intent("BROADCAST_LOADLAST_SHAREMSG" + obj.imTag);
        intent.putExtra("EMMESSAGE_SHAREMSG", msg);
        activity.sendBroadcast(intent);
    }


    public void sendRedEnvelope(IMObj obj, Handler handler) {
        String to = obj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        if ("1".equals(obj.conversationType)) {
            to = obj.imTag;
            chatType = ChatType.GroupChat;
        }
        EMMessage msg = EMMessage.createTxtSendMessage("[红包] " + obj.redEnvTitle, to);
        setMessageAttributes(msg, obj, chatType);
        sendWithCallback(msg, handler, true);
    }


    public void sendVoice(IMObj imObj, String filePath, int length, Handler handler) {
        String to = imObj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        if ("1".equals(imObj.conversationType)) {
            to = imObj.imTag;
            chatType = ChatType.GroupChat;
        }
        // filePath and length are passed to createVoiceSendMessage as given; no attribute here
        // depends on them.
        EMMessage msg = EMMessage.createVoiceSendMessage(filePath, length, to);
        setMessageAttributes(msg, imObj, chatType);
        sendWithCallback(msg, handler, true);
    }

    /**
     * 发送文本
     *
     * @param message 文本消息体
     */
    public void sendText(IMObj imObj, String message, Handler handler) {
        String to = imObj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        if ("1".equals(imObj.conversationType)) {
            chatType = ChatType.GroupChat;
            to = imObj.imTag;
        }
        EMMessage msg = EMMessage.createTxtSendMessage(message, to);
        setMessageAttributes(msg, imObj, chatType);
        sendWithCallback(msg, handler, true);
    }


    public void sendImage(IMObj imObj, String filePath, boolean isNeedCompress, Handler handler) {
        String to = imObj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        if ("1".equals(imObj.conversationType)) {
            chatType = ChatType.GroupChat;
            to = imObj.imTag;
        }
        // isNeedCompress goes straight to createImageSendMessage. Width and height attributes are
        // added from imObj only when messageType is 3.
        EMMessage msg = EMMessage.createImageSendMessage(filePath, isNeedCompress, to);
        setMessageAttributes(msg, imObj, chatType);
        sendWithCallback(msg, handler, true);
    }

    /**
     * 发送透传消息
     *
     * @param actionStr
     */
    public void sendCmd(String toChatUsername, boolean chatType, final String actionStr) {
        EMMessage.ChatType cType = EMMessage.ChatType.Chat;
        // CMD messages carry only the action string in their body, and their outcome is only
        // logged.
        final EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        //支持单聊和群聊，默认单聊，如果是群聊添加下面这行
        cmdMessage.setChatType(chatType ? EMMessage.ChatType.GroupChat : cType);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(actionStr);
        cmdMessage.setReceipt(toChatUsername);
        cmdMessage.addBody(cmdBody);
        cmdMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                LKLogUtils.e("===CMD成功===" + actionStr);
            }

            @Override
            public void onProgress(int progress, String status) {
                LKLogUtils.e("===CMD进行中===");
            }

            @Override
            public void onError(int code, String error) {
                LKLogUtils.e("===CMD失败===");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(cmdMessage);
    }

    /**
     * 测试用透传消息
     */
    public void sendDemoCmd(boolean isHead) {
        // Sends a fixed CMD to a fixed recipient with conversationType "2". isHead true sends
        // messageType "1" with a text; false sends messageType "3" with an image location.
        final EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("{\"cmdType\":\"100\"}");
        cmdMessage.setReceipt("0123456789abcdef01234567double");
        cmdMessage.addBody(cmdBody);
        cmdMessage.setAttribute("conversationType", "2");
        cmdMessage.setAttribute("avatar", "http://media.example/image/avatar.png");
        cmdMessage.setAttribute("nick", "小秘书");
        cmdMessage.setAttribute("readStatus", "0");
        if (isHead) {
            cmdMessage.setAttribute("messageType", "1");
            cmdMessage.setAttribute("txtMessage", "我是透传的文本消息内容");
        } else {
            cmdMessage.setAttribute("messageType", "3");
            cmdMessage.setAttribute("imageLocation", "http://media.example/image/picture.png?width=192&height=300");
        }
        cmdMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                LKLogUtils.e("===CMD成功===");
            }

            @Override
            public void onProgress(int progress, String status) {
                LKLogUtils.e("===CMD进行中===");
            }

            @Override
            public void onError(int code, String error) {
                LKLogUtils.e("===CMD失败===");
            }
        });
        EMClient.getInstance().chatManager().sendMessage(cmdMessage);
    }

    public void sendCard(IMObj imObj, Handler handler) {
        String to = imObj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        if ("1".equals(imObj.conversationType)) {
            chatType = ChatType.GroupChat;
            to = imObj.imTag;
        }
        // The body is the fixed text "[名片]"; the card fields are attached only when
        // imObj.messageType is 5.
        EMMessage msg = EMMessage.createTxtSendMessage("[名片]", to);
        setMessageAttributes(msg, imObj, chatType);
        sendWithCallback(msg, handler, true);
    }

    public void sendRedEnvelopeDesc(IMObj imObj, Handler handler) {
        String to = imObj.imTag + "double";
        ChatType chatType = ChatType.Chat;
        if ("1".equals(imObj.conversationType)) {
            chatType = ChatType.GroupChat;
            to = imObj.imTag;
        }
        // Same as sendRedEnvelope except that the body text uses redEnvDesc in place of the title.
        EMMessage msg = EMMessage.createTxtSendMessage("[红包] " + imObj.redEnvDesc, to);
        setMessageAttributes(msg, imObj, chatType);
        sendWithCallback(msg, handler, true);
    }
}
