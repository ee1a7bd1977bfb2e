/*
 * Binds a list of Hyphenate chat messages into list rows, one of seven layouts per row, chosen
 * from each message's "messageType" string attribute (0 notice, 1 text, 2 voice, 3 image, 4 ad red
 * packet, 5 card, 6 personal red packet). Each chat layout holds both a receive half and a send
 * half, and lpgetView shows the one that matches the message direction. Private helpers then fill
 * in the time header, avatar, body and send status. They also attach click and long-click
 * listeners that open activities, call the messaging singletons or post to the shared Handler.
 * Bubble widths come from screen sizes computed once at construction, and voice playback state
 * lives in each message's "isPlaying" and "readStatus" attributes, which click handlers change and
 * later binds read back.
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
import cc.vv.lkdouble.ui.activity.im.otherpage.ImageShowActivity;
import cc.vv.lkdouble.ui.activity.redpacket.PacketDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.holder.ChatCardHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatLoadingHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatMsgItemViewHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatRedPacketHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatRpItemViewHolder;
import cc.vv.lkdouble.ui.adapter.holder.ChatVoiceHolder;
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
 * Adapter over a list of EMMessage. Rows are not enabled as list items, so all interaction goes
 * through listeners set on views inside each row.
 */
public class ChatMessageAdapter extends LKBaseAdapter<EMMessage> {

    /**
     * Shared with MessageSender (resend), MessageManager (delete) and postClickToHandler (personal
     * red packet taps), so it receives every message these paths post.
     */
    private Handler handler;
    /**
     * Appended with "double" to form the conversation id passed to MessageManager and
     * ImageShowActivity; also sent bare as USER_ID when an avatar is tapped.
     */
    private final String userId;
    /**
     * Shown (though hidden) as the nickname on every received row; each received message uses this
     * same value rather than anything read from the message.
     */
    private final String userNick;
    private final String userAvatar;
    private Activity activity;

    /**
     * Pixel widths filled by initSizes; voice bubble width is duration times a unit, clamped below
     * by minBubbleWidth, and images are capped at halfScreenWidth.
     */
    private int minBubbleWidth;
    private int sendBubbleUnit;
    private int receiveBubbleUnit;
    private int halfScreenWidth;

    /**
     * @param mObjList   数据集合
     * @param activity   Activity
     * @param handler    handler
     * @param userId     用户ID
     * @param userNick   用户昵称
     * @param userAvatar 用户头像
     */
    public ChatMessageAdapter(ArrayList<EMMessage> mObjList, Activity activity, Handler handler,
                              String userId, String userNick, String userAvatar) {
        super(mObjList, activity);
        this.handler = handler;
        this.userId = userId;
        this.userNick = userNick;
        this.userAvatar = userAvatar;
        this.activity = activity;
        // Must run after activity is assigned, because every size is computed from the activity's
        // screen metrics.
        initSizes();
    }

    /**
     * 初始化一些宽度
     */
    private void initSizes() {
        // Worked example at 1080 px wide and density 3: leftWidth 540 and rightWidth 480 give
        // receiveBubbleUnit (1080-540)/60 = 9 and sendBubbleUnit (1080-480)/60 = 10.
        // minBubbleWidth is 180 and halfScreenWidth is 540. Integer division truncates each unit.
        int screenWidth = LKCommonUtils.getScreenWidth(activity);
        int leftWidth = LKCommonUtils.dip2px(activity, 180);
        int rightWidth = LKCommonUtils.dip2px(activity, 160);
        minBubbleWidth = LKCommonUtils.dip2px(activity, 60);
        // Dividing by 60 means a 60-second voice clip reaches the full width left after the fixed
        // margin.
        receiveBubbleUnit = (screenWidth - leftWidth) / 60;
        sendBubbleUnit = (screenWidth - rightWidth) / 60;
        halfScreenWidth = screenWidth / 2;
    }

    /**
     * 根据消息状态更新零件状态
     */
    private void updateVoiceStatus(int time, TextView voiceTime, ProgressBar sendingProgress,
                                   ImageView sendFailIcon, EMMessage.Status status) {
        // Only the four statuses tested here change anything; sending shows the spinner, failure
        // the error icon, success the duration text.
        if (status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS) {
            sendingProgress.setVisibility(View.VISIBLE);
            sendFailIcon.setVisibility(View.GONE);
            voiceTime.setVisibility(View.GONE);
        } else if (status == EMMessage.Status.FAIL) {
            sendingProgress.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.VISIBLE);
            voiceTime.setVisibility(View.GONE);
        } else if (status == EMMessage.Status.SUCCESS) {
            sendingProgress.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.GONE);
            // On sent voice rows this runs after bindVoiceLength, so on success it replaces that
            // method's "N''" text with "N'", and on other statuses the time view is hidden
            // instead.
            voiceTime.setText(time + "'");
            voiceTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Message的长按复制删除事件
     */
    private void setLongClickMenu(final int position, final EMMessage message, View view) {
        // The position and message are captured when the row is bound, so the menu acts on the row
        // as it was at bind time.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View menuView = inflater.inflate(R.layout.dialog_msglist_option, null);
                // The dialog wraps the inflated menu view; setupMessageMenu wires its entries and
                // then shows it.
                Dialog dialogOutSide = LKDialogUtils.getDialogOutSide(activity, menuView, 0, 0, true);
                setupMessageMenu(menuView, dialogOutSide, position, message);
                // Returning true consumes the long press, so no ordinary click fires on the same
                // view afterwards.
                return true;
            }
        });
    }

    /***
     * 设置menu下各个菜单的点击事件
     */
    private void setupMessageMenu(View view, final Dialog dialog, final int position, final EMMessage message) {
        TextView resend = (TextView) view.findViewById(R.id.tv_resend);//重发
        TextView delete = (TextView) view.findViewById(R.id.tv_delete);//删除
        LinearLayout llCopy = (LinearLayout) view.findViewById(R.id.ll_copy);//复制

        if (message != null) {
            // Resend is offered only for messages this side sent whose status is FAIL; every other
            // message hides the entry.
            if (EMMessage.Direct.SEND == message.direct() &&
                    EMMessage.Status.FAIL == message.status()) {
                resend.setVisibility(View.VISIBLE);//设置显示
                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resending is delegated to MessageSender with the shared handler, and the
                        // menu closes right after the call returns.
                        MessageSender.getInstance().resend(handler, message);
                        dialog.dismiss();
                    }
                });
            } else {//不允许重发则隐藏
                resend.setVisibility(View.GONE);
            }

            // A missing "messageType" defaults to "1", so such messages are treated as text and
            // get the copy entry; the body is cast to EMTextMessageBody only when copy is tapped.
            String msgType = message.getStringAttribute("messageType", "1");
            if (msgType.equals("1")) {
                llCopy.setVisibility(View.VISIBLE);
                llCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EMTextMessageBody textBody = (EMTextMessageBody) message.getBody();
                        MoneyUtils.getInstance().copyText(textBody.getMessage(), activity);
                        dialog.dismiss();
                    }
                });
            } else {
                llCopy.setVisibility(View.GONE);//非文字类无复制
            }
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion receives the row position and the conversation id userId + "double",
                // and results go through the shared handler.
                MessageManager.getInstance().deleteMessage(handler, position, userId + "double", message.getMsgId());
                dialog.dismiss();
            }
        });
        // Shown only after every entry is wired, so no tap can reach an entry without its
        // listener.
        dialog.show();
    }

    /**
     * 让图片变为正方形(加载失败,网址无效)
     */
    private void makeImageSquare(final ImageView imageView) {
        // Runs through runOnUIThread so the layout change happens on the UI thread whichever
        // thread the loader's error callback uses.
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Height is set to the width already computed in bindImageMessage; a 540 px wide
                // image becomes 540 x 540 when its load fails.
                params.height = params.width;
                imageView.setLayoutParams(params);
            }
        });
    }

    /**
     * 根据消息状态更新零件状态
     */
    private void updateSendStatus(ProgressBar sendingProgress, ImageView sendFailIcon,
                                  EMMessage.Status status) {
        if (status == EMMessage.Status.CREATE || status == EMMessage.Status.INPROGRESS) {
            sendingProgress.setVisibility(View.VISIBLE);
            sendFailIcon.setVisibility(View.GONE);
        } else if (status == EMMessage.Status.FAIL) {
            sendingProgress.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.VISIBLE);
        } else if (status == EMMessage.Status.SUCCESS) {
            sendingProgress.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 判断显示时间
     */
    private void showMessageTime(TextView timeView, int timeGap, long msgTime) {
        // The time header is shown only when this message is at least 5 units (as
        // TimeFormatUtils.getTimeGap counts them) after the previous one. This keeps bursts of
        // messages under a single time stamp.
        if (timeGap >= 5) {
            String msgTimeText = TimeFormatUtils.formatTime(msgTime);
            timeView.setText(msgTimeText);
            timeView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the header explicitly matters because a recycled row may still show a
            // previous message's time.
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示用户基本信息
     */
    private void bindUserInfo(TextView userNickName, ImageView userAvatar) {
        userNickName.setText(userNick);
        // The nickname text is filled in but the view is always hidden, so on screen only the
        // avatar identifies the sender.
        userNickName.setVisibility(View.GONE);
        // Binds the adapter's avatar URL with the default avatar resource as the loader option.
        LK.image().bind(userAvatar, this.userAvatar, LKImageOptions.getOptions(R.mipmap.icon_defavatar));

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar opens user details for the adapter's userId, not for any id
                // carried by the message.
                Intent userIntent = new Intent(activity, UserDetailsActivity.class);
                userIntent.putExtra("USER_ID", userId);
                activity.startActivity(userIntent);
            }
        });
    }

    /**
     * 显示Voice语音长度以及改变气泡大小
     */
    private void bindVoiceLength(EMMessage message, int voiceLength, RelativeLayout messageLayout, TextView voiceTime, ImageView voiceIcon) {
        // Worked example with receiveBubbleUnit 9 and minBubbleWidth 180: a 5-second clip gives 45
        // px, which is clamped up to 180, while a 30-second clip gives 270 px.
        int bubbleWidth;
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            bubbleWidth = voiceLength * receiveBubbleUnit;
            // The icon is set before the cast below, which needs the drawable to be an
            // AnimationDrawable, so the receive and send resources must both be animation lists.
            voiceIcon.setImageResource(R.drawable.anim_chatreceive_voice);
        } else {
            bubbleWidth = voiceLength * sendBubbleUnit;
            voiceIcon.setImageResource(R.drawable.anim_chatsend_voice);
        }
        ViewGroup.LayoutParams voiceLParams = messageLayout.getLayoutParams();
        if (bubbleWidth <= minBubbleWidth) {
            voiceLParams.width = minBubbleWidth;
        } else {
            voiceLParams.width = bubbleWidth;
        }
        messageLayout.setLayoutParams(voiceLParams);
        voiceTime.setText(voiceLength + "''");

        // The animation follows the "isPlaying" attribute at bind time, so rebinding a row starts
        // or stops its icon to match the message.
        boolean isPlaying = message.getBooleanAttribute("isPlaying", false);
        AnimationDrawable animationDrawable = (AnimationDrawable) voiceIcon.getDrawable();
        if (isPlaying) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    /***
     * 显示图片消息,本地文件存在时优先使用本地文件
     */
    private void bindImageMessage(EMMessage message, final ImageView imageView,
                                  final LKLoadingView loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        EMImageMessageBody imageMessageBody = (EMImageMessageBody) message.getBody();
        // When the message carries no size attributes, the image is laid out as 500 x 500; a
        // non-numeric value makes Integer.valueOf throw.
        String imageWidthStr = message.getStringAttribute("imageWidth", "500");
        String imageHeightStr = message.getStringAttribute("imageHeight", "500");
        final Integer imageWidth = Integer.valueOf(imageWidthStr);
        Integer imageHeight = Integer.valueOf(imageHeightStr);

        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        // Images no wider than half the screen keep their stated size. Wider ones are scaled to
        // half the screen width, keeping the aspect ratio: with halfScreenWidth 540, an 800 x 600
        // image becomes 540 x (540*600/800) = 540 x 405. A zero width takes the first branch, so
        // the division never sees zero.
        if (halfScreenWidth >= imageWidth) {
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int height = halfScreenWidth * imageHeight / imageWidth;
            imageParams.width = halfScreenWidth;
            imageParams.height = height;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageView.setLayoutParams(imageParams);

        String imageUrl;
        // A local file, present for images sent or already downloaded, is preferred over the
        // remote URL.
        File imageFile = new File(imageMessageBody.getLocalUrl());
        if (imageFile.exists()) {
            imageUrl = imageMessageBody.getLocalUrl();
        } else {
            imageUrl = imageMessageBody.getRemoteUrl();
        }

        ImageOptions options = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(8))
                .setCrop(true)
                .setAutoRotate(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.icon_loading_fail)
                .build();
        // The loading view is hidden on cancel, success and in onFinished (through the UI thread).
        // onError itself only makes the view square, leaving the loading view to onFinished.
        LK.image().bind(imageView, imageUrl, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LKLogUtils.e("==图片加载失败==");
                makeImageSquare(imageView);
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

            @Override
            public void onSuccess(Drawable drawable) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
        // The click is keyed by message id, so the viewer looks the message up rather than
        // receiving the image.
        setImageClick(message.getMsgId(), imageView);
    }

    private void setRedPacketClick(final EMMessage message, RelativeLayout rpLayout) {
        rpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attributes are read when tapped, not when bound, so the extras reflect the
                // message at tap time; missing ones become empty strings.
                String rpId = message.getStringAttribute("redEnvID", "");
                String rpDescribe = message.getStringAttribute("redEnvDesc", "");
                String rpLogo = message.getStringAttribute("redEnvLogo", "");
                //接收的红包
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    // The sender id is the "from" id with every "double" removed, the inverse of
                    // the userId + "double" naming used elsewhere in this adapter.
                    String rpFromId = message.getFrom().replace("double", "");//ID在这里
                    Intent packetIntent = new Intent(activity, PacketDetailsActivity.class);
                    packetIntent.putExtra("REDPACKET_ID", rpId);
                    packetIntent.putExtra("REDPACKET_FROM_ID", rpFromId);
                    packetIntent.putExtra("REDPACKET_ADDES", rpDescribe);
                    packetIntent.putExtra("REDPACKET_ADLOG", rpLogo);
                    packetIntent.putExtra("REDPACKET_FROM_ISSELF", false);
                    activity.startActivity(packetIntent);
                } else {
                    Intent packetIntent = new Intent(activity, PacketDetailsActivity.class);
                    packetIntent.putExtra("REDPACKET_ID", rpId);
                    packetIntent.putExtra("REDPACKET_ADDES", rpDescribe);
                    packetIntent.putExtra("REDPACKET_ADLOG", rpLogo);
                    packetIntent.putExtra("REDPACKET_FROM_ISSELF", true);
                    activity.startActivity(packetIntent);
                }
            }
        });
    }

    private void setVoicePlayClick(final EMMessage message, RelativeLayout messageLayout, final TextView unreadTag) {
        // The voice body is taken at bind time; its remote URL is what gets played on tap.
        final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String readStatus = message.getStringAttribute("readStatus", "1");
                final boolean isPlaying = message.getBooleanAttribute("isPlaying", false);
                // unreadTag is null for sent voice rows, so only received ones can be marked read
                // here.
                if (unreadTag != null) {//接收的语音 根据读取判断是否取消红点
                    if ("0".equals(readStatus)) {
                        // Marking read sets "readStatus" to "1" and stores the message with
                        // "isPlaying" false through MessageManager under the conversation id.
                        message.setAttribute("readStatus", "1");
                        message.setAttribute("isPlaying", false);
                        MessageManager.getInstance().updateMessage(userId + "double", message);
                    }
                }
                //保持点击前的播放状态
                message.setAttribute("isPlaying", isPlaying);
                // Tapping a playing clip only releases the player; tapping a silent one first
                // clears "isPlaying" on every voice message in the list, so at most this message
                // can be marked playing afterwards.
                if (isPlaying) {//正在播放便停止
                    VoicePlayer.getInstance().release();
                } else {//未在播放则播放之
                    //将所有语音消息的播放状态置为false
                    for (int i = 0; i < mObjList.size(); i++) {
                        EMMessage tempMessage = mObjList.get(i);
                        // getItemViewType parses each message's "messageType" attribute, so this
                        // loop reads the attribute of every row on each tap.
                        if (2 == getItemViewType(i)) {//2为语音消息
                            tempMessage.setAttribute("isPlaying", false);
                        }
                    }
                    VoicePlayer.getInstance().initPlayer(activity);//初始化语音播放
                    // The player receives this adapter and the message along with the remote URL,
                    // which lets playback state be reflected back into the list.
                    VoicePlayer.getInstance().play(activity, voiceBody.getRemoteUrl(), ChatMessageAdapter.this, message);
                }
            }
        });
    }

    private void bindReadStatus(EMMessage message, TextView unreadTag) {
        // If the attribute lookup throws, readStatus stays "1", so the unread dot is hidden.
        String readStatus = "1";
        try {
            readStatus = message.getStringAttribute("readStatus");
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        if ("0".equals(readStatus)) {
            unreadTag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the bubble does not shift when
            // a message is read.
            unreadTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示名片信息
     */
    private void bindCardInfo(EMMessage message, TextView nickView, ImageView headView) {
        // A card without a nickname falls back to the app name; the head image is loaded with the
        // default rounded avatar at radius 8.
        String nick = message.getStringAttribute("cardNick", LKCommonUtils.getString(R.string.app_name));
        String headImg = message.getStringAttribute("cardHeadAvatar", "");
        nickView.setText(nick);
        ImageOptions options = LKImageOptions.getOptions(R.mipmap.icon_defradiusavatar, 8);
        LK.image().bind(headView, headImg, options);
    }

    /**
     * 显示红包类别 描述信息
     */
    private void bindRedPacketType(EMMessage message, TextView describe, TextView type) {
        String depict = message.getStringAttribute("redEnvDesc", "恭喜发财，大吉大利");
        String types = message.getStringAttribute("redEnvType", "0");
        describe.setText(depict);
        //红包类型"0"是个人  "1"是手气
        if ("0".equals(types)) {
            type.setText("个人红包");
        } else if ("1".equals(types)) {
            type.setText("拼手气红包");
        }
    }

    /**
     * 红包显示
     */
    private void bindRedPacketInfo(EMMessage message, TextView sendNick,
                                   TextView redPacketTitle, TextView redPacketDescribe,
                                   ImageView redPacketLogo, boolean fromSelf) {
        String redPacketTitleStr = message.getStringAttribute("redEnvTitle", "");//红包标题
        String redPacketDescribeStr = message.getStringAttribute("redEnvDesc", "后台返回描述");//红包描述
        String redPacketLogoStr = message.getStringAttribute("redEnvLogo", "");//红包的logo
        String nickStr = message.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));
        // Sent packets always read "我发出了一个红包". Received ones prefix the message's "nick"
        // attribute, or the app name when that is missing.
        if (fromSelf) {//是从我这边发送的
            sendNick.setText("我发出了一个红包");
        } else {
            sendNick.setText(nickStr + "发来一个红包");
        }
        redPacketTitle.setText(redPacketTitleStr);
        redPacketDescribe.setText(redPacketDescribeStr);
        ImageOptions options = LKImageOptions.getOptions(R.mipmap.icon_logo, 8);
        // The logo URL is bound with the app icon as the default option and radius 8.
        LK.image().bind(redPacketLogo, redPacketLogoStr, options);
    }

    /**
     * 设置图片可以点击查看
     */
    private void setImageClick(final String messageId, ImageView chatIcon) {
        chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imgIntent = new Intent(activity, ImageShowActivity.class);
                // The viewer gets the message id, a JUMP_SOURCE flag of true and the conversation
                // id userId + "double".
                imgIntent.putExtra("MSG_ID", messageId);
                imgIntent.putExtra("JUMP_SOURCE", true);
                imgIntent.putExtra("IM_TAG", userId + "double");
                activity.startActivity(imgIntent);
            }
        });
    }

    /**
     * 点击时将消息交给handler处理
     */
    private void postClickToHandler(final EMMessage message, RelativeLayout pkLayout) {
        pkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is not handled here; the message travels as obj with what code 10028,
                // and the shared handler decides what happens.
                Message msg = new Message();
                msg.obj = message;
                msg.what = 10028;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置名片的点击事件
     */
    private void setCardClick(final EMMessage message, RelativeLayout cardLayout) {
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's user id is read at tap time and defaults to empty, which is then
                // passed as USER_ID.
                String cardUserId = message.getStringAttribute("cardUserID", "");
                Intent userIntent = new Intent(activity, UserDetailsActivity.class);
                userIntent.putExtra("USER_ID", cardUserId);
                activity.startActivity(userIntent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = mObjList.get(position);
        // A missing "messageType" attribute makes the lookup throw, leaving the default 1 (text).
        // A non-numeric value throws NumberFormatException, which is not caught here.
        int messageType = 1;
        try {
            messageType = Integer.valueOf(message.getStringAttribute("messageType"));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        // The result is used both by the list for view recycling and by the switch in lpgetView,
        // so it must stay within 0 to 6 to match getViewTypeCount.
        return messageType;
    }

    @Override
    public int getViewTypeCount() {
        // Seven layouts, one per type value 0 to 6 in lpgetView, so a recycled convertView always
        // matches the type it is reused for.
        return 7;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables list-level item clicks and selection; long-press menus and taps are set on
        // inner views instead.
        return false;
    }

    @Override
    protected View lpgetView(int position, View convertView, ViewGroup parent) {
        EMMessage message = mObjList.get(position);
        // The first row keeps a gap of 0, so it never shows a time header; later rows compare
        // their time with the previous message.
        int timeGap = 0;
        if (position != 0) {
            EMMessage lastMessage = mObjList.get(position - 1);
            timeGap = TimeFormatUtils.getTimeGap(message.getMsgTime(), lastMessage.getMsgTime());
        }

        // A convertView is inflated only when none is recycled, and the list recycles by view
        // type, so the existing layout already matches the case.
        switch (getItemViewType(position)) {
            case 0://通知
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_notify, null);
                }
                // Notice rows show fixed text and get no time header, no status and no listeners.
                LKTextView tvOtice = (LKTextView) convertView.findViewById(R.id.tv_notify);
                tvOtice.setText("通知类型消息");
                break;

            case 1://文字
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_txt, null);
                }
                EMTextMessageBody textMessageBody = (EMTextMessageBody) message.getBody();
                ChatMsgItemViewHolder holder = ChatMsgItemViewHolder.bind(convertView);
                showMessageTime(holder.time, timeGap, message.getMsgTime());//显示时间
                // The text is first parsed by TextEmojiParser and then turned into emoji spans
                // before being set on either bubble.
                String messageText = TextEmojiParser.getInstance(activity).parse(textMessageBody.getMessage());
                final SpannableString spannableString = EmojiUtils.toSpannable(activity, messageText);
                // Both halves live in one layout; toggling their visibility picks the side, and
                // only the receive side shows the avatar.
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    holder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    holder.chatSendLayout.setVisibility(View.GONE);
                    bindUserInfo(holder.nick, holder.head);
                    holder.chatReceive.setText(spannableString);
                    setLongClickMenu(position, message, holder.chatReceive);
                } else {
                    holder.chatSendLayout.setVisibility(View.VISIBLE);
                    holder.chatReceiveLayout.setVisibility(View.GONE);
                    holder.chatSend.setText(spannableString);
                    setLongClickMenu(position, message, holder.chatSend);
                    // Only sent messages show sending progress or failure, since received ones
                    // have no send status to report.
                    updateSendStatus(holder.sendingProgress, holder.sendFail, message.status());
                }
                break;

            case 2://语音
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_voice, null);
                }
                EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
                ChatVoiceHolder voiceHolder = ChatVoiceHolder.getHolder(convertView);
                showMessageTime(voiceHolder.timeView, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    voiceHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    voiceHolder.chatSendLayout.setVisibility(View.GONE);
                    bindUserInfo(voiceHolder.userNick, voiceHolder.userHead);
                    // The receive half sizes its bubble, shows the unread dot and wires playback
                    // with the dot, so tapping can clear it.
                    bindVoiceLength(message, voiceMessageBody.getLength(),
                            voiceHolder.receiveVoiceLayout, voiceHolder.receiveVoiceTime,
                            voiceHolder.receiveVoiceIcon);
                    bindReadStatus(message, voiceHolder.unreadTag);
                    setVoicePlayClick(message, voiceHolder.receiveVoiceLayout, voiceHolder.unreadTag);
                    setLongClickMenu(position, message, voiceHolder.receiveVoiceLayout);
                } else {
                    voiceHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    voiceHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindVoiceLength(message, voiceMessageBody.getLength(),
                            voiceHolder.sendVoiceLayout, voiceHolder.sendVoiceTime,
                            voiceHolder.sendVoiceIcon);
                    // Passing null for the unread tag keeps sent clips out of the read-status
                    // update in setVoicePlayClick.
                    setVoicePlayClick(message, voiceHolder.sendVoiceLayout, null);
                    setLongClickMenu(position, message, voiceHolder.sendVoiceLayout);
                    // Must follow bindVoiceLength, since it overrides the time text and visibility
                    // that method set.
                    updateVoiceStatus(voiceMessageBody.getLength(), voiceHolder.sendVoiceTime,
                            voiceHolder.sendingProgress, voiceHolder.sendFailIcon, message.status());
                }
                break;

            case 3://图片
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_image, null);
                }
                ChatLoadingHolder imgHolder = ChatLoadingHolder.getHolder(convertView);
                showMessageTime(imgHolder.timeView, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    imgHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    imgHolder.chatSendLayout.setVisibility(View.GONE);
                    bindUserInfo(imgHolder.userNick, imgHolder.userHead);
                    // Image rows bind the image and its loading view per side; the long-press menu
                    // is set on the image itself, which also opens the viewer on tap.
                    bindImageMessage(message, imgHolder.chatReceiveIcon, imgHolder.receiveLoading);
                    setLongClickMenu(position, message, imgHolder.chatReceiveIcon);
                } else {
                    imgHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    imgHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindImageMessage(message, imgHolder.chatSendIcon, imgHolder.sendLoading);
                    setLongClickMenu(position, message, imgHolder.chatSendIcon);
                    updateSendStatus(imgHolder.sendingProgress, imgHolder.sendFailIcon, message.status());
                }
                break;

            case 4://广告红包
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_redpacket_ad, null);
                }
                ChatRedPacketHolder poHolder = ChatRedPacketHolder.getHolder(convertView);

                showMessageTime(poHolder.timeView, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    poHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    poHolder.chatSendLayout.setVisibility(View.GONE);
                    bindUserInfo(poHolder.userNick, poHolder.userHead);
                    // Ad red packets open PacketDetailsActivity directly through
                    // setRedPacketClick; the last argument selects the sender line wording.
                    bindRedPacketInfo(message, poHolder.rpReceiveNick, poHolder.rpReceiveMsg1,
                            poHolder.rpReceiveMsg2, poHolder.rpReceiveIcon, false);
                    setRedPacketClick(message, poHolder.rpReceiveLayout);
                    setLongClickMenu(position, message, poHolder.rpReceiveLayout);
                } else {
                    poHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    poHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindRedPacketInfo(message, poHolder.rpSendNick, poHolder.rpSendMsg1,
                            poHolder.rpSendMsg2, poHolder.rpSendIcon, true);
                    setRedPacketClick(message, poHolder.rpSendLayout);
                    setLongClickMenu(position, message, poHolder.rpSendLayout);
                    updateSendStatus(poHolder.sendingProgress, poHolder.sendFailIcon, message.status());
                }
                break;

            case 5://名片
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_card, null);
                }
                ChatCardHolder cardHolder = ChatCardHolder.getHolder(convertView);
                showMessageTime(cardHolder.timeView, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    cardHolder.chatReceiveLayout.setVisibility(View.VISIBLE);
                    cardHolder.chatSendLayout.setVisibility(View.GONE);
                    bindUserInfo(cardHolder.userNick, cardHolder.userHead);
                    bindCardInfo(message, cardHolder.cardReceiveNick, cardHolder.cardReceiveHead);
                    setCardClick(message, cardHolder.cardReceiveLayout);
                    setLongClickMenu(position, message, cardHolder.cardReceiveLayout);
                } else {
                    cardHolder.chatSendLayout.setVisibility(View.VISIBLE);
                    cardHolder.chatReceiveLayout.setVisibility(View.GONE);
                    bindCardInfo(message, cardHolder.cardSendNick, cardHolder.cardSendHead);
                    setCardClick(message, cardHolder.cardSendLayout);
                    setLongClickMenu(position, message, cardHolder.cardSendLayout);
                    updateSendStatus(cardHolder.sendingProgress, cardHolder.sendFailIcon, message.status());
                }
                break;

            case 6://个人红包
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    convertView = inflater.inflate(R.layout.adapter_chat_redpacket_per, null);
                }
                // Personal red packets, unlike ad packets, send taps to the shared handler via
                // postClickToHandler instead of opening an activity.
                ChatRpItemViewHolder cRpHolder = ChatRpItemViewHolder.bind(convertView);

                showMessageTime(cRpHolder.time, timeGap, message.getMsgTime());
                if (message.direct() == EMMessage.Direct.RECEIVE) {//接收
                    cRpHolder.receiveLayout.setVisibility(View.VISIBLE);
                    cRpHolder.sendLayout.setVisibility(View.GONE);
                    bindUserInfo(cRpHolder.nick, cRpHolder.head);
                    // Receive and send halves each show the packet description and a type label
                    // from bindRedPacketType.
                    bindRedPacketType(message, cRpHolder.receiveMsg, cRpHolder.receiveRpType);
                    postClickToHandler(message, cRpHolder.rpReceiveLayout);
                    setLongClickMenu(position, message, cRpHolder.rpReceiveLayout);
                } else {//发送
                    cRpHolder.sendLayout.setVisibility(View.VISIBLE);
                    cRpHolder.receiveLayout.setVisibility(View.GONE);
                    bindRedPacketType(message, cRpHolder.sendMsg, cRpHolder.sendRpType);
                    postClickToHandler(message, cRpHolder.rpSendLayout);
                    setLongClickMenu(position, message, cRpHolder.rpSendLayout);
                    updateSendStatus(cRpHolder.sendingProgress, cRpHolder.sendFail, message.status());
                }

                break;
        }


        // For a type with no case, convertView is returned as given, which may be null when
        // nothing was recycled.
        return convertView;
    }
}
