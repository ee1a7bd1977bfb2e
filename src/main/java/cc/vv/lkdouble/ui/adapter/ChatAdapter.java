/*
 * Renders the chat message list. Each EMMessage is mapped to one of ten row layouts by its
 * "messageType" attribute, and lpgetView fills either the receive half or the send half of that
 * row, depending on the message direction. Pixel sizes for voice bubbles and images are computed
 * once in the constructor and reused on every bind. Message attributes such as "isPlaying" and
 * "readStatus" act as per-row state shared by binding and click handlers, so a click changes an
 * attribute and the next bind shows it. Taps open other activities, start voice playback or post
 * to the supplied Handler, and a long press opens a resend/copy/delete menu.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.lib.chat.VoicePlayer;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;
import cc.vv.lkdouble.ui.activity.im.otherpage.AddUserActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.ImageShowActivity;
import cc.vv.lkdouble.ui.activity.redpacket.PacketDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.holder.ChatAddUserHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatCardHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatLoadingHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatMsgItemViewHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatReceiveHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatRedPacketHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatRpItemViewHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatVoiceHolder;
import cc.vv.lkdouble.ui.adapter.holder.ReceiveMsgItemViewHolder;
import cc.vv.lkdouble.ui.view.LKTextView;
import cc.vv.lkdouble.utils.MoneyUtils;
import cc.vv.lkdouble.utils.TimeFormatUtils;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.bitmap.ImageOptions;
import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.common.util.DensityUtil;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * 聊天消息列表适配器
 */

public class ChatAdapter extends LKBaseAdapter<EMMessage> {
    /**
     * Pixels added to a sent voice bubble per second of audio; bindVoiceBubble multiplies it by
     * the clip length.
     */
    private int sendUnitWidth;
    /**
     * Per-second width for received voice bubbles. It is derived from a larger reserved margin
     * than the send width, so it is never wider than sendUnitWidth.
     */
    private int receiveUnitWidth;
    /**
     * Widest an image row may be, half the screen width. Wider images are scaled down to this
     * width with their aspect ratio kept.
     */
    private int maxImageWidth;
    /**
     * Floor for voice bubble width, so that short clips still get a 60 dp bubble.
     */
    private int minBubbleWidth;
    /**
     * Receives code 10029 after a voice message is marked read and code 10028 when a personal red
     * packet row is tapped. It is also handed to MessageSender.resend and
     * MessageManager.deleteMessage.
     */
    private Handler handler;
    private final String defaultName;
    private final String defaultAvatarUrl;
    /**
     * Has "double" appended to form the conversation key used for MessageManager calls and for the
     * image viewer's IM_TAG extra.
     */
    private final String chatId;
    private Activity activity;

    /**
     * defUsername and defaultUserAvatar are what every received row shows as its sender; see
     * bindDefaultUser.
     */
    public ChatAdapter(ArrayList<EMMessage> mChat, Activity activity, Handler handler
            , String chatId, String defUsername, String defaultUserAvatar) {
        super(mChat, activity);
        this.handler = handler;
        this.chatId = chatId;
        this.defaultName = defUsername;
        this.defaultAvatarUrl = defaultUserAvatar;
        this.activity = activity;
        // computeWidths reads this.activity, so it has to run after that field is set on the
        // previous line.
        computeWidths();
    }

    /**
     * Example: on a 1080 px wide screen where 180 dp is 540 px and 160 dp is 480 px,
     * receiveUnitWidth = (1080 - 540) / 60 = 9 px, sendUnitWidth = (1080 - 480) / 60 = 10 px and
     * maxImageWidth = 540. Integer division drops remainders. A screen narrower than the reserved
     * margin gives a zero or negative unit, and the minBubbleWidth floor in bindVoiceBubble then
     * takes over.
     */
    private void computeWidths() {
        int screenWidth = LKCommonUtils.getScreenWidth(activity);
        minBubbleWidth = LKCommonUtils.dip2px(activity, 60);
        receiveUnitWidth = (screenWidth - LKCommonUtils.dip2px(activity, 180)) / 60;
        sendUnitWidth = (screenWidth - LKCommonUtils.dip2px(activity, 160)) / 60;
        maxImageWidth = screenWidth / 2;
    }

    /*--------------------------------语音相关-----------------------------------*/
    private void bindVoiceBubble(EMMessage message, int voiceLength, RelativeLayout bubbleLayout
            , TextView timeView, ImageView voiceIcon) {
        // Bubble width grows linearly with the clip length in seconds, and the direction picks
        // both the unit and the animated icon. Example with a 9 px receive unit and a 180 px
        // floor: a 10 s clip gives 90 px and is raised to 180, while a 30 s clip gives 270 px.
        int unitWidth;
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            unitWidth = receiveUnitWidth * voiceLength;
            voiceIcon.setImageResource(R.drawable.anim_chatreceive_voice);
        } else {
            unitWidth = sendUnitWidth * voiceLength;
            voiceIcon.setImageResource(R.drawable.anim_chatsend_voice);
        }
        // 更新气泡长度
        ViewGroup.LayoutParams layoutParams = bubbleLayout.getLayoutParams();
        if (unitWidth <= minBubbleWidth) {
            layoutParams.width = minBubbleWidth;
        } else {
            layoutParams.width = unitWidth;
        }
        // Setting the params back is what applies the new width; changing the fields of the params
        // object alone does not request a new layout.
        bubbleLayout.setLayoutParams(layoutParams);
        // 绑定时间
        timeView.setText(voiceLength + "''");
        // 根据播放获取动画控制状态
        boolean isPlay = message.getBooleanAttribute("isPlaying", false);
        // The cast requires both icon resources set above to be animation drawables. Calling start
        // or stop on every bind means the isPlaying attribute alone decides whether this row
        // animates, even on a recycled view.
        AnimationDrawable drawable = (AnimationDrawable) voiceIcon.getDrawable();
        if (isPlay) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }

    /**
     * Only used for the send side. While the status is CREATE or INPROGRESS the spinner shows and
     * the duration is hidden; on FAIL the fail icon replaces both; on SUCCESS the duration
     * reappears. It runs after bindVoiceBubble in lpgetView, so on SUCCESS its text, with a single
     * quote mark, replaces the text set there. Any other status leaves the three views as a
     * previous bind left them.
     */
    private void updateVoiceStatus(int length, TextView timeView, ProgressBar progressView
            , ImageView failIcon, EMMessage.Status status) {
        if (status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS) {
            progressView.setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        } else if (status == EMMessage.Status.FAIL) {
            progressView.setVisibility(View.GONE);
            failIcon.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
        } else if (status == EMMessage.Status.SUCCESS) {
            progressView.setVisibility(View.GONE);
            failIcon.setVisibility(View.GONE);
            timeView.setText(length + "'");
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private void setVoicePlayClick(final EMMessage message, RelativeLayout msgLayout, final TextView mark) {
        // The body is taken once, at bind time. The listener reads attributes at click time, so it
        // sees changes made since the row was bound.
        final EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing readStatus counts as "1", so only messages explicitly marked "0" go
                // through the unread branch below.
                String readStatus = message.getStringAttribute("readStatus", "1");
                boolean isPlaying = message.getBooleanAttribute("isPlaying", false);
                // 隐藏未读标识
                if (null != mark && "0".equals(readStatus)) {
                    message.setAttribute("readStatus", "1");
                    message.setAttribute("isPlaying", false);
                    message.setUnread(false);
                    // The change is persisted under the chatId + "double" key before the Handler
                    // is told. The refresh message carries the "messageId" attribute (empty if
                    // absent), not getMsgId().
                    MessageManager.getInstance().updateMessage(chatId + "double", message);
                    // 发送刷新消息。
                    Message refreshMsg = new Message();
                    refreshMsg.what = 10029;
                    refreshMsg.obj = message.getStringAttribute("messageId", "");
                    handler.sendMessage(refreshMsg);
                }
                // 开始语音播放
                message.setAttribute("isPlaying", isPlaying);
                // Tapping a row whose isPlaying attribute was true releases the shared player
                // instead of starting playback.
                if (isPlaying) {
                    VoicePlayer.getInstance().release();
                } else {
                    // Clears isPlaying on every voice row (type 2) in the list, including the
                    // tapped one, so bindVoiceBubble stops their icon animations on the next bind.
                    // The player then receives this adapter and the message along with the remote
                    // URL.
                    for (int i = 0; i < mObjList.size(); i++) {
                        EMMessage hisMessage = mObjList.get(i);
                        if (2 == getItemViewType(i)) {
                            hisMessage.setAttribute("isPlaying", false);
                        }
                    }
                    // 播放语音
                    VoicePlayer.getInstance().initPlayer(activity);
                    VoicePlayer.getInstance().play(activity, body.getRemoteUrl(), ChatAdapter.this, message);
                }
            }
        });
    }

    /**
     * getStringAttribute without a default throws HyphenateException when the attribute is absent.
     * The catch keeps "1", so messages without readStatus show no mark. INVISIBLE, rather than
     * GONE, keeps the mark's space in the layout.
     */
    private void showUnreadMark(EMMessage message, TextView mark) {
        String readStatus = "1";
        try {
            readStatus = message.getStringAttribute("readStatus");
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        if ("0".equals(readStatus)) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.INVISIBLE);
        }
    }

    /*--------------------------------图片相关-----------------------------------*/

    private void bindImageMessage(EMMessage message, final ImageView imageView, final LKLoadingView loadingView) {
        // The loading view is shown at the start of every bind and hidden by whichever callback
        // ends the load. Width and height come from string attributes and default to 500 when
        // absent or not numeric.
        loadingView.setVisibility(View.VISIBLE);
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String localWidth = message.getStringAttribute("imageWidth", "500");
        String localHeight = message.getStringAttribute("imageHeight", "500");
        Integer imageWidth = parseImageSize(localWidth);
        Integer imageHeight = parseImageSize(localHeight);
        // 填充图片宽高
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Images no wider than maxImageWidth keep their stored size. Wider ones are scaled to
        // maxImageWidth with the height in proportion; for example, 800 x 600 with a 540 px limit
        // becomes 540 x (540 * 600 / 800) = 540 x 405. A zero or negative width always takes the
        // first branch, so the division only runs with a width above maxImageWidth.
        if (maxImageWidth >= imageWidth) {
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int height = maxImageWidth * imageHeight / imageWidth;
            layoutParams.width = maxImageWidth;
            layoutParams.height = height;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageView.setLayoutParams(layoutParams);
        // 绑定图片
        String imageUrl;
        // A local file that exists is loaded instead of the remote URL.
        File localFile = new File(body.getLocalUrl());
        if (localFile.exists()) {
            imageUrl = body.getLocalUrl();
        } else {
            imageUrl = body.getRemoteUrl();
        }
        ImageOptions options = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(8))
                .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.icon_loading_fail).build();
        // Every outcome hides the loading view, and onFinished posts its hide to the UI thread. On
        // error the image area is made square using the width computed above, so the failure
        // drawable sits in a square frame.
        LK.image().bind(imageView, imageUrl, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LKLogUtils.e("==图片加载失败==");
                loadingView.setVisibility(View.INVISIBLE);
                makeSquare(imageView);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFinished() {
                LKCommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        // Tapping opens the full-screen viewer by message id. The listener is replaced on every
        // bind, so a recycled view opens the message it currently shows.
        setImageClick(message.getMsgId(), imageView);
    }

    /**
     * Used for both dimensions. A value such as "abc" or "12.5" becomes 500, the same size used
     * when the attribute is missing.
     */
    private static int parseImageSize(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 500;
        }
    }

    // 加载失败时把图片区域改为正方形
    private void makeSquare(final ImageView imageView) {
        // Posted to the UI thread because its caller is an image loader callback. The height is
        // set to the current width, so 540 x 405 becomes 540 x 540; the next bind recomputes both
        // dimensions.
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = layoutParams.width;
                imageView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Shared by every send-side row except voice: text, image, red packet ad, card and personal
     * red packet. The spinner shows while CREATE or INPROGRESS, the fail icon on FAIL, and neither
     * on SUCCESS. Other statuses leave both views untouched, keeping whatever a recycled row last
     * showed.
     */
    private void updateImageStatus(ProgressBar progress, ImageView failImage, EMMessage.Status status) {
        if (status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS) {
            progress.setVisibility(View.VISIBLE);
            failImage.setVisibility(View.GONE);
        } else if (status == EMMessage.Status.FAIL) {
            progress.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
        } else if (status == EMMessage.Status.SUCCESS) {
            progress.setVisibility(View.GONE);
            failImage.setVisibility(View.GONE);
        }
    }

    /*--------------------------------通用方法-----------------------------------*/

    private void showMessageTime(TextView timeView, int gap, long msgTime) {
        // gap comes from TimeFormatUtils.getTimeGap between this message and the one above it, and
        // a timestamp header appears only when it is 5 or more. The first row passes 0, so it
        // never shows a header.
        if (gap >= 5) {
            String formatTime = TimeFormatUtils.formatTime(msgTime);
            timeView.setText(formatTime);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * The same dialog view offers resend only for sent messages whose status is FAIL, copy only
     * when messageType is "1" (also the default when the attribute is missing), and delete always.
     * Copy casts the body to EMTextMessageBody, so it relies on type "1" messages carrying text
     * bodies. All listeners are wired before the dialog is shown at the end.
     */
    private void showMessageMenu(View view, final Dialog optionMenu, final int position, final EMMessage message) {
        TextView reSendLayout = (TextView) view.findViewById(R.id.tv_resend);
        TextView deleteLayout = (TextView) view.findViewById(R.id.tv_delete);
        LinearLayout copeLayout = (LinearLayout) view.findViewById(R.id.ll_copy);
        // 聊天消息长按重发
        if (message != null) {
            if (EMMessage.Direct.SEND == message.direct() && EMMessage.Status.FAIL == message.status()) {
                reSendLayout.setVisibility(View.VISIBLE);
                reSendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageSender.getInstance().resend(handler, message);
                        optionMenu.dismiss();
                    }
                });
            } else {
                reSendLayout.setVisibility(View.GONE);
            }
            String messageType = message.getStringAttribute("messageType", "1");
            if (messageType.equals("1")) {
                copeLayout.setVisibility(View.VISIBLE);
                copeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        MoneyUtils.getInstance().copyText(txtBody.getMessage(), activity);
                        optionMenu.dismiss();
                    }
                });
            } else {
                copeLayout.setVisibility(View.GONE);
            }
        }
        // 删除消息
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion passes the list position along with the conversation key and message
                // id. The position is the one captured when the long-click listener was set at the
                // last bind.
                MessageManager.getInstance().deleteMessage(handler,
                        position, chatId + "double", message.getMsgId());
                optionMenu.dismiss();
            }
        });
        optionMenu.show();
    }

    private void setLongClickMenu(final int position, final EMMessage message, View longView) {
        longView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_msglist_option, null);
                // A new view and dialog are built on each long press, so no menu state carries
                // over between presses. Returning true marks the long press as consumed, so the
                // view's click listener does not also fire.
                final Dialog optionMenu = LKDialogUtils.getDialogOutSide(activity, view, 0, 0, true);
                showMessageMenu(view, optionMenu, position, message);
                return true;
            }
        });
    }

    /**
     * Every received row shows the same name and avatar given to the constructor, whoever the
     * sender is; the name is set but hidden.
     */
    private void bindDefaultUser(TextView nick, ImageView head) {
        nick.setText(defaultName);
        nick.setVisibility(View.GONE);
        LK.image().bind(head, defaultAvatarUrl
                , LKImageOptions.getOptions(R.mipmap.icon_defavatar));
    }

    /**
     * 所有列表项均不可选中。
     */
    @Override
    public boolean isEnabled(int position) {
        // No row responds as a list item, so taps and long presses are handled only by listeners
        // on views inside the rows.
        return false;
    }

    /**
     * 消息的类型 0：通知消息 1：文本消息 2：语音消息 3：图片消息 4：红包广告消息
     * 5：个人名片 6：个人红包 7：退款/奖励消息 8：账户明细 9：邀请上线
     */
    @Override
    public int getItemViewType(int position) {
        // A missing messageType throws HyphenateException and leaves the default 1 (text). A
        // non-numeric value becomes 0 (notification), and a number outside 0 to 9, such as "12" or
        // "-1", is also forced to 0. This keeps every result inside getViewTypeCount, which the
        // list's view recycling needs.
        EMMessage message = mObjList.get(position);
        int messageType = 1;
        try {
            String messageTypeStr = message.getStringAttribute("messageType");
            messageType = Integer.valueOf(messageTypeStr);
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            messageType = 0;
        }
        if (messageType < 0 || messageType >= getViewTypeCount()) {
            messageType = 0;
        }
        return messageType;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with the cases 0 to 9 in lpgetView and with the range check in
        // getItemViewType.
        return 10;
    }

    /**
     * The list only reuses a convertView for rows of the same view type, so each case can inflate
     * its own layout just when convertView is null. Every two-sided branch sets the visibility of
     * both the send and receive layouts, because a recycled row may still show the other
     * direction.
     */
    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        // -- 公用字段 --
        int timeGap = 0;
        EMMessage message = mObjList.get(position);
        // timeGap stays 0 for the first row; any other row is compared with the message directly
        // above it.
        if (position != 0) {
            EMMessage lastMessage = mObjList.get(position - 1);
            timeGap = TimeFormatUtils.getTimeGap(message.getMsgTime(), lastMessage.getMsgTime());
        }
        // 消息类型
        int iType = getItemViewType(position);
        switch (iType) {
            case 0:  /** 0 ：通知消息 **/
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_notify, null);
                }
                LKTextView notifyView = (LKTextView) convertView.findViewById(R.id.tv_notify);
                // Notification rows ignore the message content and always show this fixed text.
                notifyView.setText("通知类型消息");
                break;
            case 1:  /** 1 ：文本消息 **/
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_txt, null);
                }
                EMTextMessageBody txt_body = (EMTextMessageBody) message.getBody();
                ChatMsgItemViewHolder txtHolder = ChatMsgItemViewHolder.bind(convertView);
                // 显示时间
                showMessageTime(txtHolder.time, timeGap, message.getMsgTime());
                // 根据情况填充UI
                String msgContent = txt_body.getMessage();
                // Emoji codes in the text are parsed first, and the result is turned into a
                // spannable that either bubble displays.
                String resultContent = TextEmojiParser.getInstance(activity).parse(msgContent);
                SpannableString txtSpan = EmojiUtils.toSpannable(activity, resultContent);
                if (message.direct() == EMMessage.Direct.RECEIVE) {/**接收文本消息，隐藏发送部分 设置昵称，头像。设置setText。*/
                    txtHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    txtHolder.chatSendLayout.setVisibility(View.GONE);
                    bindDefaultUser(txtHolder.nick, txtHolder.head);
                    txtHolder.chatReceive.setText(txtSpan);
                    setLongClickMenu(position, message, txtHolder.chatReceive);
                } else {/**发送 显示发送部分，隐藏接收部分，更新发送状态。*/
                    txtHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    txtHolder.chatReceiveLayout.setVisibility(View.GONE);
                    txtHolder.chatSend.setText(txtSpan);
                    setLongClickMenu(position, message, txtHolder.chatSend);
                    // 更新发送状态
                    updateImageStatus(txtHolder.sendingProgress, txtHolder.sendFail, message.status());
                }
                break;
            case 2:  /** 2 ：语音消息  **/
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_voice, null);
                }
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
                ChatVoiceHolder voiceHolder = ChatVoiceHolder.getHolder(convertView);
                // 显示时间
                showMessageTime(voiceHolder.timeView, timeGap, message.getMsgTime());
                // 根据情况填充UI
                if (message.direct() == EMMessage.Direct.RECEIVE) {  /**接收*/
                    // 设置标识
                    voiceHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    voiceHolder.chatSendLayout.setVisibility(View.GONE);
                    // 绑定数据
                    bindDefaultUser(voiceHolder.userNick, voiceHolder.userHead);
                    // Received voice rows get the unread mark and a tap-to-play handler that can
                    // mark them read. Sent rows, below, pass a null mark, so tapping them only
                    // plays.
                    bindVoiceBubble(message, voiceBody.getLength(), voiceHolder.receiveVoiceLayout
                            , voiceHolder.receiveVoiceTime, voiceHolder.receiveVoiceIcon);
                    // 显示未读标识
                    showUnreadMark(message, voiceHolder.unreadTag);
                    // 播放点击
                    setVoicePlayClick(message, voiceHolder.receiveVoiceLayout, voiceHolder.unreadTag);
                    setLongClickMenu(position, message, voiceHolder.receiveVoiceLayout);
                } else { /**发送 *  判断是否发送失败 */
                    // 设置标识.
                    voiceHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    voiceHolder.chatReceiveLayout.setVisibility(View.GONE);
                    // 绑定数据
                    bindVoiceBubble(message, voiceBody.getLength(), voiceHolder.sendVoiceLayout
                            , voiceHolder.sendVoiceTime, voiceHolder.sendVoiceIcon);
                    // 播放点击
                    setVoicePlayClick(message, voiceHolder.sendVoiceLayout, null);
                    setLongClickMenu(position, message, voiceHolder.sendVoiceLayout);
                    // 更新发送状态
                    updateVoiceStatus(voiceBody.getLength(), voiceHolder.sendVoiceTime, voiceHolder.sendingProgress
                            , voiceHolder.sendFailIcon, message.status());
                }
                break;
            case 3:  /** 3 ：图片消息**/
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_image, null);
                }
                ChatLoadingHolder imageHolder = ChatLoadingHolder.getHolder(convertView);
                // 显示时间
                showMessageTime(imageHolder.timeView, timeGap, message.getMsgTime());
                // 显示并设置图片
                if (message.direct() == EMMessage.Direct.RECEIVE) {/**接收*/
                    imageHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    imageHolder.chatSendLayout.setVisibility(View.GONE);
                    bindDefaultUser(imageHolder.userNick, imageHolder.userHead);
                    // Image binding also installs the tap-to-view listener, and the long press is
                    // set on the same image view.
                    bindImageMessage(message, imageHolder.chatReceiveIcon, imageHolder.receiveLoading);
                    setLongClickMenu(position, message, imageHolder.chatReceiveIcon);
                } else { /**发送*/
                    imageHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    imageHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindImageMessage(message, imageHolder.chatSendIcon, imageHolder.sendLoading);
                    setLongClickMenu(position, message, imageHolder.chatSendIcon);
                    // 更新发送状态
                    updateImageStatus(imageHolder.sendingProgress, imageHolder.sendFailIcon, message.status());
                }
                break;
            case 4: /** 4： 红包广告信息 */
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_redpacket_ad, null);
                }
                ChatRedPacketHolder adHolder = ChatRedPacketHolder.getHolder(convertView);
                // 显示时间
                showMessageTime(adHolder.timeView, timeGap, message.getMsgTime());
                // 红包广告信息，接收方
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    adHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    adHolder.chatSendLayout.setVisibility(View.GONE);
                    bindDefaultUser(adHolder.userNick, adHolder.userHead);
                    // The last argument picks the header text: false shows the sender's nick, true
                    // shows a fixed "sent by me" line.
                    bindRedPacketMessage(message, adHolder.rpReceiveNick, adHolder.rpReceiveMsg1
                            , adHolder.rpReceiveMsg2, adHolder.rpReceiveIcon, false);
                    // Ad red packets open the details activity directly from the row, unlike
                    // personal red packets in case 6.
                    setRedPacketClick(message, adHolder.rpReceiveLayout);
                    setLongClickMenu(position, message, adHolder.rpReceiveLayout);
                } else {/**发送方*/
                    adHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    adHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindRedPacketMessage(message, adHolder.rpSendNick, adHolder.rpSendMsg1
                            , adHolder.rpSendMsg2, adHolder.rpSendIcon, true);
                    setRedPacketClick(message, adHolder.rpSendLayout);
                    setLongClickMenu(position, message, adHolder.rpSendLayout);
                    // 更新发送状态
                    updateImageStatus(adHolder.sendingProgress, adHolder.sendFailIcon, message.status());
                }
                break;
            case 5: /**5： 用户名片信息 */
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_card, null);
                }
                ChatCardHolder cardHolder = ChatCardHolder.getHolder(convertView);
                // 显示时间
                showMessageTime(cardHolder.timeView, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    cardHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    cardHolder.chatSendLayout.setVisibility(View.GONE);
                    // 绑定数据
                    bindDefaultUser(cardHolder.userNick, cardHolder.userHead);
                    bindCardMessage(message, cardHolder.cardReceiveNick, cardHolder.cardReceiveHead);
                    setUserCardClick(message, cardHolder.cardReceiveLayout);
                    setLongClickMenu(position, message, cardHolder.cardReceiveLayout);
                } else {/**发送方*/
                    cardHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    cardHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindCardMessage(message, cardHolder.cardSendNick, cardHolder.cardSendHead);
                    setUserCardClick(message, cardHolder.cardSendLayout);
                    setLongClickMenu(position, message, cardHolder.cardSendLayout);
                    // 更新发送状态
                    updateImageStatus(cardHolder.sendingProgress, cardHolder.sendFailIcon, message.status());
                }
                break;
            case 6: /** 6： 任意个人红包信息，判断接收或者发送*/
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_redpacket_per, null);
                }
                ChatRpItemViewHolder perRpHolder = ChatRpItemViewHolder.bind(convertView);
                // 显示时间
                showMessageTime(perRpHolder.time, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {/**接收方，设置昵称，头像，信息*/
                    perRpHolder.receiveLayout.setVisibility(View.VISIBLE);
                    perRpHolder.sendLayout.setVisibility(View.GONE);
                    bindDefaultUser(perRpHolder.nick, perRpHolder.head);
                    bindRedPacketAd(message, perRpHolder.receiveMsg, perRpHolder.receiveRpType);
                    // Personal red packet taps are not resolved here; they post code 10028 with
                    // the message to the Handler.
                    setHandlerClick(message, perRpHolder.rpReceiveLayout);
                    setLongClickMenu(position, message, perRpHolder.rpReceiveLayout);
                } else {/**发送方，设置信息，更新发送状态*/
                    perRpHolder.sendLayout.setVisibility(View.VISIBLE);
                    perRpHolder.receiveLayout.setVisibility(View.GONE);
                    bindRedPacketAd(message, perRpHolder.sendMsg, perRpHolder.sendRpType);
                    setHandlerClick(message, perRpHolder.rpSendLayout);
                    setLongClickMenu(position, message, perRpHolder.rpSendLayout);
                    // 更新发送状态
                    updateImageStatus(perRpHolder.sendingProgress, perRpHolder.sendFail, message.status());
                }
                break;
            case 7: /**  7： 退款/奖励消息 */
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_ratxt, null);
                }
                // Reward/refund rows and account rows (cases 7 and 8) have only a receive layout,
                // so no direction check or send status is bound for them.
                ReceiveMsgItemViewHolder rewardHolder = ReceiveMsgItemViewHolder.bind(convertView);
                // 显示时间
                showMessageTime(rewardHolder.time, timeGap, message.getMsgTime());
                // 绑定数据
                bindDefaultUser(rewardHolder.nick, rewardHolder.head);
                bindRewardMessage(message, rewardHolder);
                setLongClickMenu(position, message, rewardHolder.receiveContentLayout);
                break;
            case 8: /**  8： 账户明细 */
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_wrtxt, null);
                }
                ChatReceiveHolder accountHolder = ChatReceiveHolder.getHolder(convertView);
                // 显示时间
                showMessageTime(accountHolder.timeView, timeGap, message.getMsgTime());
                // 绑定数据
                bindDefaultUser(accountHolder.userNick, accountHolder.userHead);
                bindAccountMessage(message, accountHolder);
                setLongClickMenu(position, message, accountHolder.receiveLayout);
                break;
            case 9:  /**  9：系统邀请码——跳转邀请上线  */
                if (null == convertView) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_chat_inviteonline, null);
                }
                ChatAddUserHolder inviteHolder = ChatAddUserHolder.getHolder(convertView);
                // 显示时间
                showMessageTime(inviteHolder.timeView, timeGap, message.getMsgTime());
                // 绑定数据
                bindDefaultUser(inviteHolder.userNick, inviteHolder.userHead);
                bindInviteMessage(message, inviteHolder);
                setLongClickMenu(position, message, inviteHolder.receiveLayout);
                break;
        }
        return convertView;
    }

    /**
     * 以下部分为共用解析方法等
     */
    private void bindCardMessage(EMMessage message, TextView nickView, ImageView headView) {
        // Missing values fall back to the app name for the nick and to an empty avatar URL, and
        // the avatar loads with a radius of 8.
        String cardNickName = message.getStringAttribute("cardNick", LKCommonUtils.getString(R.string.app_name));
        String cardAvatar = message.getStringAttribute("cardHeadAvatar", "");
        nickView.setText(cardNickName);
        LK.image().bind(headView, cardAvatar,
                LKImageOptions.getOptions(R.mipmap.icon_defradiusavatar, 8));
    }

    /**
     * redEnvType "0" shows the personal label and "1" the lucky-draw label. Any other value leaves
     * rpType with the text it already had, which on a recycled row may belong to another message.
     * A missing description falls back to the fixed greeting.
     */
    private void bindRedPacketAd(EMMessage message, TextView msgView, TextView rpType) {
        String redMsg = message.getStringAttribute("redEnvDesc", "恭喜发财，大吉大利");
        String redType = message.getStringAttribute("redEnvType", "0");
        msgView.setText(redMsg);
        if ("0".equals(redType)) {
            rpType.setText("个人红包");
        } else if ("1".equals(redType)) {
            rpType.setText("拼手气红包");
        }
    }

    /**
     * Title, description and logo default to empty strings. The header is a fixed line for the
     * sender and "<nick> sent a red packet" for the receiver, using the app name when nick is
     * missing. The logo loads with a radius of 8.
     */
    private void bindRedPacketMessage(EMMessage message, TextView nickView, TextView msg1
            , TextView msg2, ImageView headView, boolean isSender) {
        String redTitle = message.getStringAttribute("redEnvTitle", "");
        String redMessage = message.getStringAttribute("redEnvDesc", "");
        String redLogo = message.getStringAttribute("redEnvLogo", "");
        String nickName = message.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));
        if (isSender) {
            nickView.setText("我发出了一个红包");
        } else {
            nickView.setText(nickName + "发来一个红包");
        }
        msg1.setText(redTitle);
        msg2.setText(redMessage);
        // 请求图片
        LK.image().bind(headView, redLogo, LKImageOptions.getOptions(R.mipmap.icon_logo, 8));
    }

    /**
     * The title is cleared. The description, the formatted money with the yuan suffix, and the
     * account fill the three message lines, with money defaulting to "0.00". After the
     * GONE/VISIBLE pair, receiveMsg1 ends up VISIBLE.
     */
    private void bindAccountMessage(EMMessage message, ChatReceiveHolder holder) {
        holder.receiveTitle.setText("");
        String describe = message.getStringAttribute("describe", "");
        String money = message.getStringAttribute("money", "0.00");
        String account = message.getStringAttribute("account", "");
        holder.receiveMsg1.setVisibility(View.GONE);
        holder.receiveMsg1.setText(describe);
        holder.receiveMsg1.setVisibility(View.VISIBLE);
        holder.receiveMsg2.setText(MoneyUtils.formatMoney(money) + "元");
        holder.receiveMsg3.setText(account);

    }

    /**
     * The add button is shown and wired only when isShowAdd is true. Its click opens
     * AddUserActivity with the userId attribute and the whole message as extras. Otherwise the
     * button is hidden, so a recycled row does not keep it.
     */
    private void bindInviteMessage(EMMessage message, ChatAddUserHolder viewHolder) {
        String txt_content = message.getStringAttribute("txtMessage", "");
        boolean iSshow = message.getBooleanAttribute("isShowAdd", false);
        final String userId = message.getStringAttribute("userId", "");
        viewHolder.chatReceiveView.setText(txt_content);
        if (iSshow) {
            viewHolder.addUserView.setVisibility(View.VISIBLE);
            viewHolder.addUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iAddUser = new Intent(activity, AddUserActivity.class);
                    iAddUser.putExtra("USER_ID", userId);
                    iAddUser.putExtra("SYSTEM_MESBODY", message);
                    activity.startActivity(iAddUser);
                }
            });
        } else {
            viewHolder.addUserView.setVisibility(View.GONE);
        }
        // Logs the content, the flag and the user id at error level on every bind of an invite
        // row.
        LKLogUtils.e(txt_content + "=====" + iSshow + "======" + userId);
    }

    /**
     * Type "1" selects the refund background and labels; any other value, including a missing
     * type, selects the reward ones. The amount (default "0.00") and the reason fill the extra
     * fields, and receiveMsg3 gets the description and ends up visible.
     */
    private void bindRewardMessage(EMMessage message, ReceiveMsgItemViewHolder holder) {
        String rewardType = message.getStringAttribute("type", "");
        if ("1".equals(rewardType)) {
            holder.receiveTitle.setText("");
            holder.receiveTitle.setBackgroundResource(R.drawable.share_chat_refundtxt);
            holder.receiveMsg1.setText("退款金额:");
            holder.receiveMsg2.setText("退款原因:");
        } else {
            holder.receiveTitle.setText("");
            holder.receiveTitle.setBackgroundResource(R.drawable.share_chat_awardtxt);
            holder.receiveMsg1.setText("奖励金额:");
            holder.receiveMsg2.setText("奖励原因:");
        }
        String describe = message.getStringAttribute("describe", "");
        String money = message.getStringAttribute("money", "0.00");
        String reason = message.getStringAttribute("reason", "");
        holder.receiveMsg1Extra.setText(MoneyUtils.formatMoney(money) + "元");
        holder.receiveMsg2Extra.setText(reason);
        holder.receiveMsg3.setVisibility(View.GONE);
        holder.receiveMsg3.setText(describe);
        holder.receiveMsg3.setVisibility(View.VISIBLE);
    }

    /*------------------------------Activity跳转------------------------------------*/
    private void setImageClick(final String msgId, ImageView chatReceiveIcon) {
        // The image viewer gets the message id, a JUMP_SOURCE flag of true and the same
        // conversation key used for MessageManager.
        chatReceiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageShowActivity.class);
                intent.putExtra("MSG_ID", msgId);
                intent.putExtra("JUMP_SOURCE", true);
                intent.putExtra("IM_TAG", chatId + "double");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Sends a new Message with code 10028 and the EMMessage as obj, leaving what happens next to
     * the Handler's owner.
     */
    private void setHandlerClick(final EMMessage message, RelativeLayout rpReceiveLayout) {
        rpReceiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.obj = message;
                msg.what = 10028;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置红包点击
     */
    private void setRedPacketClick(final EMMessage message, RelativeLayout redPacketLayout) {
        // Attributes are read when the row is tapped, and missing ones become empty strings. For
        // received packets, the sender id is getFrom() with every "double" removed, and
        // REDPACKET_FROM_ISSELF is false. Sent packets omit the sender id and pass true.
        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String envId = message.getStringAttribute("redEnvID", "");
                String redEnvDesc = message.getStringAttribute("redEnvDesc", "");
                String redEnvLogo = message.getStringAttribute("redEnvLogo", "");
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    String redEnvFrom = message.getFrom().replace("double", "");
                    Intent redPacket = new Intent(activity, PacketDetailsActivity.class);
                    redPacket.putExtra("REDPACKET_ID", envId);
                    redPacket.putExtra("REDPACKET_FROM_ID", redEnvFrom);
                    redPacket.putExtra("REDPACKET_ADDES", redEnvDesc);
                    redPacket.putExtra("REDPACKET_ADLOG", redEnvLogo);
                    redPacket.putExtra("REDPACKET_FROM_ISSELF", false);
                    activity.startActivity(redPacket);
                } else {
                    Intent redPacket = new Intent(activity, PacketDetailsActivity.class);
                    redPacket.putExtra("REDPACKET_ID", envId);
                    redPacket.putExtra("REDPACKET_ADDES", redEnvDesc);
                    redPacket.putExtra("REDPACKET_ADLOG", redEnvLogo);
                    redPacket.putExtra("REDPACKET_FROM_ISSELF", true);
                    activity.startActivity(redPacket);
                }
            }
        });
    }

    /**
     * The card's user id is read when the row is tapped and passed as USER_ID; an absent attribute
     * sends an empty string.
     */
    private void setUserCardClick(EMMessage message, RelativeLayout cardReceiveLayout) {
        cardReceiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardUserID = message.getStringAttribute("cardUserID", "");
                Intent card = new Intent(activity, UserDetailsActivity.class);
                card.putExtra("USER_ID", cardUserID);
                activity.startActivity(card);
            }
        });
    }

}
