/*
 * Shows one status-bar notification for incoming chat messages. init must run first to set the
 * context and manager and, on API 26+, the channel. handleMessage skips muted conversations,
 * counts the rest and reposts the notification. reset clears the count and the notification. The
 * count lives in this instance, so callers must share one ChatHelper for the total to add up.
 */
package cc.vv.lkdouble.lib.im.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.MessageNotifyManager;
import cc.vv.lkdouble.rs.im.NotifierReceiver;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 新消息通知：收到消息时在通知栏提示(免打扰的会话不提示)，点击通知或进入界面时清除
 */
public class ChatHelper {

    /**
     * A single fixed id means each new message replaces the previous notification instead of
     * stacking another one.
     */
    private static final int NOTIFY_ID = 10086;
    private static final String CHANNEL_ID = "im_message";

    private Context context;
    private NotificationManager notificationManager;
    /**
     * 上次清除后收到的新消息数
     */
    private int newMsgCount = 0;

    /**
     * Must be called before handleMessage or reset, which use notificationManager. Creating the
     * channel again with the same id on later calls keeps a single channel.
     */
    public void init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 界面打开时清除消息通知
     */
    public void onActivityInit() {
        reset();
    }

    public void handleMessage(EMMessage message) {
        // 群消息按群号，其他按去掉"double"后缀的发送者判断免打扰
        String imTag;
        // The attribute defaults to "0" when absent, so messages without it are treated as
        // one-to-one. For a one-to-one message, "123double" becomes the tag "123"; replace removes
        // every "double" in the id.
        if ("1".equals(message.getStringAttribute("conversationType", "0"))) {
            imTag = message.getTo();
        } else {
            imTag = message.getFrom().replace("double", "");
        }
        if (MessageNotifyManager.getInstance().isNoDisturb(context, imTag)) {
            return;
        }
        String content;
        // The default "1" falls through to the text body. Types "2" and "3" show fixed
        // placeholders, and a non-text body with another type shows empty text.
        String messageType = message.getStringAttribute("messageType", "1");
        if ("2".equals(messageType)) {
            content = "[语音]";
        } else if ("3".equals(messageType)) {
            content = "[图片]";
        } else if (message.getBody() instanceof EMTextMessageBody) {
            content = ((EMTextMessageBody) message.getBody()).getMessage();
        } else {
            content = "";
        }
        // Counts only messages that pass the mute check. Three such messages since the last reset
        // give the title "nick(3条新消息)", while one message shows just the nick.
        newMsgCount++;
        String nick = message.getStringAttribute("nick", context.getString(R.string.app_name));

        Intent intent = new Intent(context, NotifierReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications.
        // Tapping broadcasts to NotifierReceiver, and setAutoCancel removes the notification on
        // that tap.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(newMsgCount > 1 ? nick + "(" + newMsgCount + "条新消息)" : nick)
                .setContentText(content)
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 清除消息通知和计数
     */
    public void reset() {
        newMsgCount = 0;
        notificationManager.cancel(NOTIFY_ID);
    }
}
