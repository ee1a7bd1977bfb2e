/*
 * Turns command messages from the chat SDK into local effects: onCmdMessageReceived reads the JSON
 * action from the command body, parses it into a CMDActionObj and dispatches on its cmdType
 * string. Group events (nickname, avatar, invite, owner change) build a text message marked as
 * received and unread. That message is saved into the group's conversation through MessageManager,
 * and 1500 ms later refresh intents are broadcast on the main handler. System messages are rebuilt
 * from the command's attributes into a text or image message, stored, and tied to a user record.
 * Friend events set a preference or send broadcasts, except deletion, which removes the
 * conversation first.
 */
package cc.vv.lkdouble.lib.cmd;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.vv.lkdouble.dao.ConversationManager;
import cc.vv.lkdouble.dao.DeleteGroupDao;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.dao.UserDao;
import cc.vv.lkdouble.bean.CMDActionObj;
import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;

import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * Holds no mutable state apart from the singleton; every handler works only from its arguments,
 * stored preferences and the shared DAOs.
 */
public class CmdMessageHandler {


    // 群昵称修改
    private final String TYPE_GROUP_NICK = "0";
    // 群头像修改
    private final String TYPE_GROUP_AVATAR = "1";
    // 被邀请入群
    private final String TYPE_GROUP_INVITE = "2";
    // 群主变更
    private final String TYPE_GROUP_OWNER = "3";
    // 好友请求
    private final String TYPE_FRIEND_REQUEST = "4";
    // 好友接受
    private final String TYPE_FRIEND_ACCEPT = "5";
    // 被删除好友
    private final String TYPE_FRIEND_DELETE = "6";

    // 系统消息
    private final String TYPE_SYSTEM_MESSAGE = "100";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CmdMessageHandler instance;

    private CmdMessageHandler() {

    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each building one.
     */
    public static CmdMessageHandler getInstance() {
        if (null == instance) {
            synchronized (CmdMessageHandler.class) {
                if (null == instance) {
                    instance = new CmdMessageHandler();
                }
            }
        }
        return instance;
    }

    // 群主变更
    private void onGroupOwnerChanged(final CMDActionObj obj) {

        // Without the new owner's nickname the event is dropped: no message is stored and nothing
        // is broadcast.
        if (TextUtils.isEmpty(obj.userNick)) {
            return;
        }

        final EMMessage message;
        String currentUser = LKPrefUtils.getString("USER_ID", "");
        // The saved USER_ID preference picks the wording. If it equals the new owner's id, the
        // notice addresses the current user; otherwise it quotes the owner's nickname. With no
        // stored id the empty default is compared, which matches only an empty userId.
        if (currentUser.equals(obj.userId)) {
            message = EMMessage.createTxtSendMessage("你已成为新的群主", obj.groupId);
        } else {
            message = EMMessage.createTxtSendMessage("\"" + obj.userNick + "\"已成为新的群主", obj.groupId);
        }
        // Although created as an outgoing text, the message becomes an unread group message with
        // direction RECEIVE, conversationType "1" and messageType "0"; the group's avatar and
        // nickname are attached as otherAvatar and otherNick.
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("conversationType", "1");
        message.setAttribute("messageType", "0");
        message.setAttribute("otherAvatar", obj.groupAvatar);
        message.setAttribute("otherNick", obj.groupNick);
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setUnread(true);
        MessageManager.getInstance().saveMessage(message, obj.groupId);

        // Receivers are notified 1500 ms after the save, on the main thread. The new-message
        // action is suffixed with groupId, so only receivers registered for this group get the
        // message, while the chat list refresh is global.
        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新聊天列表
                Intent msgHasNew = new Intent("BROADCAST_MSG_HASNEW" + obj.groupId);
                msgHasNew.putExtra("MSG_HASNEW", message);
                RedPacketApplication.getContext().sendBroadcast(msgHasNew);
                RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));

            }
        }, 1500);
    }

    /**
     * Gives a rebuilt system message the identity of the command it came from: same sender, time
     * and message id, one-to-one chat type, unread state, and the caller's messageType code.
     * Attributes missing from the source fall back to an empty string, except readStatus, which
     * defaults to "0".
     */
    private void copyMessageHeader(EMMessage srcMessage, EMMessage dstMessage, String msgType) {

        dstMessage.setChatType(EMMessage.ChatType.Chat);
        dstMessage.setUnread(true);
        dstMessage.setFrom(srcMessage.getFrom());
        dstMessage.setMsgTime(srcMessage.getMsgTime());
        dstMessage.setMsgId(srcMessage.getMsgId());


        dstMessage.setAttribute("messageType", msgType);
        dstMessage.setAttribute("messageId", srcMessage.getStringAttribute("messageId", ""));
        dstMessage.setAttribute("conversationType", srcMessage.getStringAttribute("conversationType", ""));
        dstMessage.setAttribute("avatar", srcMessage.getStringAttribute("avatar", ""));
        dstMessage.setAttribute("readStatus", srcMessage.getStringAttribute("readStatus", "0"));
        dstMessage.setAttribute("nick", srcMessage.getStringAttribute("nick", ""));
    }

    // 群头像修改
    private void onGroupAvatarChanged(final CMDActionObj obj) {

        // Both the actor's nickname and the new avatar must be present; otherwise nothing is saved
        // or broadcast.
        if (TextUtils.isEmpty(obj.userNick) || TextUtils.isEmpty(obj.groupAvatar)) {
            return;
        }

        final EMMessage message = EMMessage.createTxtSendMessage("\"" + obj.userNick + "\"" + "已将群头像修改",
                obj.groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("conversationType", "1");
        message.setAttribute("messageType", "0");
        message.setAttribute("otherAvatar", obj.groupAvatar);
        message.setAttribute("otherNick", obj.groupNick);
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setUnread(true);
        // Stored in the conversation keyed by groupId, the same id that suffixes the broadcast
        // actions below.
        MessageManager.getInstance().saveMessage(message, obj.groupId);

        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新聊天列表
                Intent msgHasNew = new Intent("BROADCAST_MSG_HASNEW" + obj.groupId);
                msgHasNew.putExtra("MSG_HASNEW", message);
                RedPacketApplication.getContext().sendBroadcast(msgHasNew);
                // 群刷新
                Intent refresh = new Intent("BROADCAST_GROUPINFO_UPSUCCESS" + obj.groupId);
                // Besides the new message, the group info receivers for this group get the id,
                // nickname and avatar as extras.
                refresh.putExtra("GROUP_ID", obj.groupId);
                refresh.putExtra("GROUP_NICK", obj.groupNick);
                refresh.putExtra("GROUP_AVATAR", obj.groupAvatar);
                RedPacketApplication.getContext().sendBroadcast(refresh);

                RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
            }
        }, 1500);
    }

    /**
     * Clears local traces of a friend relation ended by the other side; the friend's id is the
     * command's sender.
     */
    private void onFriendDeleted(EMMessage message) {

        String fromId = message.getFrom();

        // 删除会话，失败时重试
        boolean isReturnToMainThread = false;
        // If the first attempt reports failure, deletion is tried once more, and the log records
        // the retry's result.
        boolean conversation = ConversationManager.getInstance().deleteConversation(fromId, isReturnToMainThread);
        if (!conversation) {
            conversation = ConversationManager.getInstance().deleteConversation(fromId, isReturnToMainThread);
            LKLogUtils.e("好友删除会话清除失败===" + conversation);
        }
        // Everything below runs only when one of the two attempts succeeded; if both fail, no
        // unread reset or refresh happens.
        if (conversation) {
            //设置阅读状态
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(fromId);
            // The SDK conversation, if it still exists, has its unread messages marked as read.
            if (emConversation != null) {
                if (emConversation.getUnreadMsgCount() != 0) {
                    emConversation.markAllMessagesAsRead();//设置阅读状态
                }
            }

            // 通知圈状态
            RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));   //聊天刷新
            RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCIRCLE_REFRESH"));    //圈子刷新
            RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_USER_ACCEPTADD")); // 好友列表刷新
            // 删除聊天界面
            Intent intent = new Intent("BROADCAST_DELETEUSER" + fromId.replace("double", ""));
            // The sender id with every "double" removed both suffixes the action and travels as
            // USER_ID; for example, a sender "double42" yields the action "BROADCAST_DELETEUSER42"
            // and USER_ID "42".
            intent.putExtra("USER_ID", fromId.replace("double", ""));
            RedPacketApplication.getContext().sendBroadcast(intent);
            // 系统刷新
            RedPacketApplication.getContext().sendBroadcast(new Intent("IM_HAS_NEWMSG"));
        }
    }

    // 群昵称修改
    private void onGroupNickChanged(final CMDActionObj obj) {

        // The notice quotes both the actor's nickname and the new group nickname, so the event is
        // ignored if either is empty.
        if (TextUtils.isEmpty(obj.userNick) || TextUtils.isEmpty(obj.groupNick)) {
            return;
        }

        final EMMessage message = EMMessage.createTxtSendMessage("\"" + obj.userNick + "\"已将群昵称修改为" + "\""
                + obj.groupNick + "\"", obj.groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("conversationType", "1");
        message.setAttribute("messageType", "0");
        message.setAttribute("otherAvatar", obj.groupAvatar);
        message.setAttribute("otherNick", obj.groupNick);
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setUnread(true);
        MessageManager.getInstance().saveMessage(message, obj.groupId);

        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新聊天列表
                Intent msgHasNew = new Intent("BROADCAST_MSG_HASNEW" + obj.groupId);
                msgHasNew.putExtra("MSG_HASNEW", message);
                RedPacketApplication.getContext().sendBroadcast(msgHasNew);
                // 群刷新
                Intent refresh = new Intent("BROADCAST_GROUPINFO_UPSUCCESS" + obj.groupId);
                refresh.putExtra("GROUP_ID", obj.groupId);
                refresh.putExtra("GROUP_NICK", obj.groupNick);
                refresh.putExtra("GROUP_AVATAR", obj.groupAvatar);
                RedPacketApplication.getContext().sendBroadcast(refresh);

                RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
            }
        }, 1500);
    }

    private void onSystemMessage(EMMessage message) {

        // messageType selects the body to build and is also copied onto the result. It must parse
        // as an int; codes other than 1, 3, 7, 8 and 9 leave messageBuild null, so nothing is
        // saved or broadcast.
        String messageType = message.getStringAttribute("messageType", "");
        LKLogUtils.e("messageType====" + messageType);
        int msgType = Integer.valueOf(messageType).intValue();

        EMMessage messageBuild = null;

        switch (msgType) {
            case 1: // 文本
                // The text comes from the txtMessage attribute and is empty if that attribute is
                // absent.
                String txtMessage = message.getStringAttribute("txtMessage", "");
                messageBuild = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                EMTextMessageBody body1 = new EMTextMessageBody(txtMessage);
                messageBuild.addBody(body1);
                break;
            case 3: // 图片

                String imageLocation = message.getStringAttribute("imageLocation", "");
                Uri imageUrl = Uri.parse(imageLocation);
                String width = imageUrl.getQueryParameter("width");
                String height = imageUrl.getQueryParameter("height");
                messageBuild = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
                // The same full location string is also passed as the body's local file.
                EMImageMessageBody body3 = new EMImageMessageBody(new File(imageLocation));
                String imageRemoteUrl = (imageUrl.getScheme() + "://" + imageUrl.getEncodedAuthority() + imageUrl.getEncodedPath()).trim();
                body3.setRemoteUrl(imageRemoteUrl);
                messageBuild.addBody(body3);
                messageBuild.setAttribute("imageWidth", width);
                messageBuild.setAttribute("imageHeight", height);

                break;
            case 7: // 退款或奖励
                messageBuild = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                // 类型 1退款，其他为奖励
                String moneyCategory = message.getStringAttribute("type", "1");
                EMTextMessageBody moneyBody = "1".equals(moneyCategory) ?
                        new EMTextMessageBody("[退款通知]") :
                        new EMTextMessageBody("[奖励通知]");
                messageBuild.addBody(moneyBody);

                messageBuild.setAttribute("type", message.getStringAttribute("type", "1"));
                // For code 7, param1 is the amount (default "0.00"), param2 the reason and param3
                // the description.
                messageBuild.setAttribute("money", message.getStringAttribute("param1", "0.00"));//金额
                messageBuild.setAttribute("reason", message.getStringAttribute("param2", "你猜!"));//原因
                messageBuild.setAttribute("describe", message.getStringAttribute("param3", "你猜!"));
                break;
            case 8: // 提现
                messageBuild = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                EMTextMessageBody withdrawBody = new EMTextMessageBody("[提现通知]");
                messageBuild.addBody(withdrawBody);

                // Code 8 uses a different parameter order from code 7: param1 is the description,
                // param2 the amount and param3 the account.
                messageBuild.setAttribute("describe", message.getStringAttribute("param1", "你猜!"));
                messageBuild.setAttribute("money", message.getStringAttribute("param2", "0.00"));//金额
                messageBuild.setAttribute("account", message.getStringAttribute("param3", "你猜!"));//提现账号
                break;
            case 9: // 邀请
                messageBuild = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                EMTextMessageBody inviteBody = new EMTextMessageBody("[邀请通知]");
                messageBuild.addBody(inviteBody);

                // Invitation notices carry the boolean isShowAdd set to true, plus the command's
                // txtMessage and userId.
                messageBuild.setAttribute("isShowAdd", true);
                messageBuild.setAttribute("txtMessage", message.getStringAttribute("txtMessage", ""));
                messageBuild.setAttribute("userId", message.getStringAttribute("userId", ""));
                break;
            default:
                break;
        }

        if (messageBuild != null) {
            // The header is copied first, so the saved message already has the command's id,
            // sender and time. The user record is then built from that message, keyed by the
            // sender with every "double" removed. Only after that is the chat list told to
            // refresh.
            copyMessageHeader(message, messageBuild, messageType);
            // 1.存储消息
            MessageManager.getInstance().saveMessage(messageBuild, message.getFrom());
            // 2.存储会话
            UserDao.getInstance().saveUserFromMessage(RedPacketApplication.getContext(), message.getFrom().replace("double", ""), messageBuild, false);
            // 3.通知聊天列表刷新
            RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
        }
    }

    /**
     * Adds the invitation text as an incoming group notice and resets the group's local cache
     * while keeping the user's nickname in that group.
     */
    private void onGroupInvited(final CMDActionObj obj) {

        final EMMessage message = EMMessage.createTxtSendMessage(obj.inviteMsg, obj.groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("conversationType", "1");
        message.setAttribute("messageType", "0");
        message.setAttribute("otherAvatar", obj.groupAvatar);
        message.setAttribute("otherNick", obj.groupNick);
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setUnread(true);
        LKLogUtils.e("===建群或者加人===" + obj.toString());
        MessageManager.getInstance().saveMessage(message, obj.groupId);


        // 群聊昵称
        String nickName = GroupUserDao.getInstance().getGroupUserNick(RedPacketApplication.getContext(), obj.groupId);
        // The nickname is read before the cache is cleared. If the group has none stored, the
        // account's USER_NICK preference is used instead.
        if (TextUtils.isEmpty(nickName)) {
            nickName = LKPrefUtils.getString("USER_NICK", "");
        }
        // 清除群缓存
        DeleteGroupDao.getInstance().deleteGroup(RedPacketApplication.getContext(), obj.groupId);
        // Written back right after the clear, so the nickname read above survives the deleteGroup
        // call.
        GroupUserDao.getInstance().saveGroupUserNick(RedPacketApplication.getContext(), obj.groupId, nickName);

        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新聊天列表
                Intent msgHasNew = new Intent("BROADCAST_MSG_HASNEW" + obj.groupId);
                msgHasNew.putExtra("MSG_HASNEW", message);
                RedPacketApplication.getContext().sendBroadcast(msgHasNew);
                RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));

            }
        }, 1500);
    }

    private void onFriendRequest(CMDActionObj obj) {
        LKLogUtils.e("好友请求====" + obj.toString());
        // The flag is kept in preferences, so it outlives the broadcast sent next.
        LKPrefUtils.putBoolean("NOTIFY_USER_REQUESTADD", true);

        // 通知新好友请求
        Intent intent = new Intent("BROADCAST_USER_REQUESTADD");
        RedPacketApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 好友同意了你的请求
     * The request was accepted
     */
    private void onFriendAccepted(CMDActionObj obj) {
        // Only broadcasts; no message is stored for an accepted request.
        LKLogUtils.e("好友接受====" + obj.toString());
        //刷新圈界面
        RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LASTCIRCLE_REFRESH"));
        //刷新新好友数据
        RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_USER_ACCEPTADD"));
    }

    /**
     * Handles one command message. The body must be an EMCmdMessageBody whose action is JSON with
     * a non-null cmdType. Unknown cmdType values fall through every branch and do nothing.
     */
    public void onCmdMessageReceived(EMMessage message) {

        String action = ((EMCmdMessageBody) message.getBody()).action();
        LKLogUtils.e("解析到的透传内容==" + action);

        CMDActionObj obj = LKJsonUtil.parseJsonToBean(action, CMDActionObj.class);

        // 0.群昵称修改
        if (obj.cmdType.equals(TYPE_GROUP_NICK)) {
            onGroupNickChanged(obj);
            // After group and system events a global IM_HAS_NEWMSG goes out at once, before the
            // handlers' delayed broadcasts fire. Friend request and accept send none, and friend
            // deletion sends it itself, only on success.
            RedPacketApplication.getContext().sendBroadcast(new Intent("IM_HAS_NEWMSG"));
        } else if (obj.cmdType.equals(TYPE_GROUP_AVATAR)) { // 1.群头像修改
            onGroupAvatarChanged(obj);
            RedPacketApplication.getContext().sendBroadcast(new Intent("IM_HAS_NEWMSG"));
        } else if (obj.cmdType.equals(TYPE_GROUP_INVITE)) { // 2.被邀请入群
            onGroupInvited(obj);
            RedPacketApplication.getContext().sendBroadcast(new Intent("IM_HAS_NEWMSG"));
        } else if (obj.cmdType.equals(TYPE_GROUP_OWNER)) { // 3.群主变更
            onGroupOwnerChanged(obj);
            RedPacketApplication.getContext().sendBroadcast(new Intent("IM_HAS_NEWMSG"));
        } else if (obj.cmdType.equals(TYPE_FRIEND_REQUEST)) { // 4.好友请求
            onFriendRequest(obj);
        } else if (obj.cmdType.equals(TYPE_FRIEND_ACCEPT)) { // 5.好友接受
            onFriendAccepted(obj);
        } else if (obj.cmdType.equals(TYPE_SYSTEM_MESSAGE)) { // 100.系统消息
            // System messages are rebuilt from the raw message's attributes, not from the parsed
            // JSON.
            onSystemMessage(message);
            RedPacketApplication.getContext().sendBroadcast(new Intent("IM_HAS_NEWMSG"));
        } else if (obj.cmdType.equals(TYPE_FRIEND_DELETE)) { // 6 被删除好友
            onFriendDeleted(message);
        }
    }
}
