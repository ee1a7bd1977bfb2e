/*
 * Runs a one-to-one chat screen with a single peer. It loads that peer's stored conversation into
 * a list and sends image, voice, red-envelope and card messages through the shared MessageSender.
 * The peer's identity is read from the launching intent in initView, and message loading, the
 * broadcast filters and the adapter all depend on it. messageList is the one list the adapter
 * draws from: broadcasts, handler codes and history paging change it in place and then notify the
 * adapter. A red-envelope tap arrives as handler code 10028; the resulting server request is
 * answered in getData, which stores the opened state back on the message. Layout changes detect
 * the keyboard, and scroll callbacks show or hide the unread and new-message hints.
 */
package cc.vv.lkdouble.ui.activity.im.single;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.SplitRPObj;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.lib.chat.VoicePlayer;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.PPacketDeatilsActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.RedPacketDialog;
import cc.vv.lkdouble.ui.activity.im.sendrp.ReceiveRPActivity;
import cc.vv.lkdouble.ui.adapter.ChatMessageAdapter;
import cc.vv.lkdouble.ui.view.IMMsgSendView;
import cc.vv.lkdouble.utils.ChatUtils;
import cc.vv.lkdouble.global.BroadcastActions;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * The layout is bound through the annotation. The activity is its own listener for pull-to-refresh
 * (older history), layout changes (keyboard detection) and list scrolling (unread hints).
 */
@LKContentView(R.layout.activity_singlechat)
public class SingleChatActivity extends WhiteSBBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    @LKViewInject(R.id.ll_rootView)
    private LinearLayout rootLayout;
    @LKViewInject(R.id.ll_lastImage)
    private LinearLayout lastImageLayout;
    @LKViewInject(R.id.iv_lastImage)
    private ImageView lastImageView;
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleText;//聊天对象的昵称
    @LKViewInject(R.id.iv_expandType)
    private ImageView expandTypeImage;
    @LKViewInject(R.id.imcsv_chatSend)
    private IMMsgSendView msgSendView;//输入
    @LKViewInject(R.id.lv_chatList)
    private ListView chatListView;//listview
    @LKViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;//刷新
    @LKViewInject(R.id.tv_hasUnreadMsg)
    private TextView unreadMsgText;//未读
    @LKViewInject(R.id.tv_hasMsg)
    private TextView newMsgText;//有未读

    /**
     * The peer id comes from IMObj.imTag or the USER_ID extra. The stored conversation key is this
     * id plus the fixed "double" suffix, and several broadcast action names end with this id.
     */
    private String chatUserId;
    private String chatUserNick;
    private String chatUserAvatar;
    private SingleChatActivity.ChatReceiver chatReceiver;
    private ChatMessageAdapter chatAdapter;
    /**
     * Static, so it outlives this activity instance. updateLastImage only offers an image whose
     * path differs from this value, so the same newest picture is not offered again. A camera
     * result also overwrites it.
     */
    private static String lastImagePath = "";
    /**
     * Set by handler code 10021 before the camera returns. onActivityResult joins it to the image
     * directory to find the photo.
     */
    private String cameraPhotoName;
    /**
     * Taken from the store when messages load. It drives the "new messages above" hint and is
     * reset to 0 once those messages have been seen.
     */
    private int unreadCount;
    /**
     * The intent's IMObj. requestHistory sends it as a red envelope or a card when jumpSource is 1
     * or 2.
     */
    private IMObj imObj;
    // 0：普通聊天页面；1：红包聊天页面；2：名片分享聊天页面
    private int jumpSource;
    // 抢到时参数
    private EMMessage redPacketMsg;

    /**
     * Kept as a field so onKeyDown can swallow Back while the non-cancelable friend-deleted dialog
     * is showing.
     */
    private Dialog deleteDialog;


    /**
     * The adapter receives this same instance, so the list must be changed in place and never
     * reassigned, or the list view would stop showing updates.
     */
    private ArrayList<EMMessage> messageList = new ArrayList<>();
    /**
     * Makes the first onScroll that has visible rows compute the unread hint only once.
     */
    private boolean isFirstScroll = true;
    /**
     * Set and cleared by onLayoutChange. Back handling reads it to close the input panels before
     * leaving the screen.
     */
    private boolean isKeyboardShown = false;

    /**
     * Handles the two hint badges, the back button and the chat-settings button.
     */
    @LKEvent({R.id.tv_hasUnreadMsg, R.id.tv_hasMsg ,R.id.ll_back,R.id.ll_expandOption})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hasUnreadMsg:
                // 查看所有新消息
                if (messageList.size() - unreadCount >= 0) {
                    chatListView.smoothScrollToPosition(messageList.size() - unreadCount);
                }
                unreadCount = 0;
                // 隐藏新消息处可点击按钮
                if (unreadMsgText.getVisibility() != View.GONE) {
                    unreadMsgText.setAnimation(AnimationUtils.makeOutAnimation(SingleChatActivity.this, true));
                    unreadMsgText.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_hasMsg:
                // 滚动到最下面
                chatListView.smoothScrollToPosition(chatAdapter.getCount() - 1);
                // 关闭有新消息的可点击按钮
                if (newMsgText.getVisibility() != View.GONE) {
                    newMsgText.setAnimation(AnimationUtils.makeOutAnimation(SingleChatActivity.this, true));
                    newMsgText.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_back:
                // A send view taller than 55dp is taken to mean an emoji or extra panel is open.
                // The first Back press closes the panels and stays on the screen.
                if (isKeyboardShown || msgSendView.getHeight() > LKCommonUtils.dip2px(this, 55.0F)) {
                    msgSendView.hideAllPanels();
                    isKeyboardShown = false;
                } else {
                    finish();
                    // Screens opened from the red-envelope or card flow return to IMActivity
                    // rather than to whatever screen is behind them.
                    if (jumpSource != 0) {
                        startActivity(new Intent(this, IMActivity.class));
                    }
                }
                break;
            case R.id.ll_expandOption:
                // The settings screen receives the peer's id, nickname and avatar under the same
                // extra keys that initView accepts.
                Intent intent = new Intent(this, SingleChatSetActivity.class);
                intent.putExtra("USER_ID", chatUserId);
                intent.putExtra("USER_NICK", chatUserNick);
                intent.putExtra("USER_AVATAR", chatUserAvatar);
                startActivity(intent);
                break;
        }
    }




    /**
     * Null is ignored. Otherwise the message is appended and the list is scrolled to the bottom,
     * because messages added this way come from this side of the chat.
     */
    private void addMessage(EMMessage ecMsg) {
        if (ecMsg != null) {
            messageList.add(ecMsg);
            refreshList(true);
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which deletes the stored
     * conversation under the suffixed key and closes the screen.
     */
    private void showFriendDeletedDialog(final String friendId) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_groupdelete_option, null);
        ((TextView) dialogView.findViewById(R.id.tv_clearDes)).setText(chatUserNick + " 解除了与你的好友关系!");
        deleteDialog = LKDialogUtils.getDialog(this, dialogView, 0, 0, true);
        deleteDialog.setCancelable(false);
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除本地存储的消息
                MessageManager.getInstance().clearMessages(friendId + "double");

                deleteDialog.dismiss();
                finish();
            }
        });
        deleteDialog.show();
    }

    /**
     * 发送图片
     */
    private void sendImage(String path, boolean isOriginalImage, boolean isShowInList) {
        // The sender receives the image's measured width and height as strings. The result comes
        // back through mHandler, not through this method.
        int[] imageSizes = ChatUtils.getImageSize(path);
        IMObj imObj = new IMObj(chatUserId, chatUserAvatar, chatUserNick, "0", 3);
        imObj.imageWidth = imageSizes[0] + "";
        imObj.imageHeight = imageSizes[1] + "";
        MessageSender.getInstance().sendImage(imObj, path, isOriginalImage, mHandler);
    }

    /**
     * 收到新消息时
     *
     * @param isScrollBottom
     * @param newMessage
     */
    private void addReceivedMessage(boolean isScrollBottom, EMMessage newMessage) {
        // 判断方法的合理性
        if (newMessage != null) {
            // 防止重复添加，用户手动清除列表时可能导致
            if (messageList.size() == 0 || !messageList.get(messageList.size() - 1).getMsgId().equals(newMessage.getMsgId())) {
                // 将未读消息变为已读
                MessageManager.getInstance().markMessageRead(chatUserId + "double", newMessage.getMsgId());

                // Duplicates are caught only by comparing against the last entry. The message has
                // already been marked read in the store at this point, because it is now being
                // shown.
                messageList.add(newMessage);
                refreshList(isScrollBottom);
                // 如果直接显示了消息，就不用显示红点
                if (!isScrollBottom && newMsgText.getVisibility() != View.VISIBLE) {
                    // The list only scrolls when it was already at the bottom. Otherwise the view
                    // stays where it is and the "new message" badge slides in.
                    newMsgText.setVisibility(View.VISIBLE);
                    newMsgText.setAnimation(AnimationUtils.makeInAnimation(SingleChatActivity.this, false));
                }
            }
        }
    }

    /**
     * Every change also broadcasts BROADCAST_LASTCHAT_REFRESH so that other screens listening for
     * it can update their recent-chat rows.
     */
    private void refreshList(boolean isScrollBottom) {
        sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
        chatAdapter.notifyDataSetChanged();
        if (isScrollBottom) {
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * 打开红包
     */
    private void openRedPacket() {

        // An envelope counts as not yet opened when readStatus is "0" or no opened id has been
        // stored. getData writes both attributes after a grab.
        String readStatus = redPacketMsg.getStringAttribute("readStatus", "0");
        String openRPId = redPacketMsg.getStringAttribute("opendRPId", "");
        // 判断红包是否是自己已经拆开的
        if ("0".equals(readStatus) ||TextUtils.isEmpty(openRPId)) {
            // 取出需要的信息，0:个人红包、1：群红包
            String id = redPacketMsg.getStringAttribute("redEnvID", "0");

            String redEnvType = redPacketMsg.getStringAttribute("redEnvType", "");
            // 1 进入拆红包页面
            if ("0".equals(redEnvType)) {
                // The message's type is mapped before it goes into the URL: "0" becomes "4" and
                // "1" becomes "3". Any other value is sent unchanged.
                redEnvType = "4";
            } else if ("1".equals(redEnvType)) {
                redEnvType = "3";
            }
            // On a received envelope the app asks the server to grab it. On one this user sent, it
            // opens the sender's view of the envelope without a request.
            if (redPacketMsg.direct() == EMMessage.Direct.RECEIVE) {
                // 收到的消息--拆红包
                String userId = LKPrefUtils.getString("USER_ID", "");
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                // The URL has the form base/envelopeId/userId/type?token=... . The log line below
                // cuts it at "?token=" so the token is not written to the log.
                String url = ServerUrls.redpaketGrabForUserUrl + "/" + id + "/" + userId + "/"
                        + redEnvType + "?token=" + token;
                // The parsed SplitRPObj comes back through getData, which relies on redPacketMsg
                // still holding this message.
                LKGetRequest.getData(mHandler, url, SplitRPObj.class, true);
                // 日志中不输出token
                LKLogUtils.e("抢个人红包的url:" + url.substring(0, url.lastIndexOf("?token=")));
            } else if (redPacketMsg.direct() == EMMessage.Direct.SEND) {
                // 自己发的消息 -- 查看红包
                Intent intent = new Intent(SingleChatActivity.this, ReceiveRPActivity.class);
                intent.putExtra("REDPACKET_ID", id);
                intent.putExtra("IS_RP_SEND", true);
                intent.putExtra("IS_RP_SINGLE", true);
                startActivity(intent);
            }
        } else {
            // 已拆过的红包
            // 跳转到红包详情页面
            Intent intent = new Intent(this, PPacketDeatilsActivity.class);
            // An opened envelope skips the server and goes straight to the details screen, using
            // the stored opened id and state 1.
            intent.putExtra("REDPACKET_ID", openRPId);
            intent.putExtra("REDPACKET_STATE", 1);
            intent.putExtra("IS_RP_SINGLE", true);
            // 业务逻辑判断：拆过别人的红包，发送过红包
            // 只要显示红包被抢完，自己拆过红包，即为是 别人的红包
            if (redPacketMsg.direct() == EMMessage.Direct.RECEIVE) {
                intent.putExtra("IS_RP_SEND", false);
            } else if (redPacketMsg.direct() == EMMessage.Direct.SEND) {
                // 发送过的红包
                intent.putExtra("IS_RP_SEND", true);
            }
            startActivity(intent);
        }

    }

    /**
     * The unread count is read before the messages are loaded. The list is cleared and refilled so
     * repeated calls do not duplicate rows, and the pending envelope or card is sent after that.
     */
    private void loadLocalMessages() {
        unreadCount = MessageManager.getInstance().getUnreadCount(chatUserId + "double");

        ArrayList<EMMessage> msgList = MessageManager.getInstance().loadMessages(chatUserId + "double", true);
        messageList.clear();
        messageList.addAll(0, msgList);
        refreshList(true);

        requestHistory();
    }

    /**
     * For plain chat (jumpSource 0) nothing is sent. Sources 1 and 2 send the intent's IMObj as a
     * red envelope or a card, and the sent message reaches the list through the handler.
     */
    private void requestHistory() {
        if (1 == jumpSource) {
            MessageSender.getInstance().sendRedEnvelope(imObj, mHandler);
        } else if (2 == jumpSource) {
            MessageSender.getInstance().sendCard(imObj, mHandler);
        }
    }

    /**
     * Loads the page stored before the oldest loaded message's id and puts it at the front.
     * Setting the selection to the page size keeps the old top row in place: with 10 new rows, row
     * 10 is the message that was on top before.
     */
    private void loadMoreHistory() {
        if (messageList != null && messageList.size() > 0) {
            ArrayList<EMMessage> objList = MessageManager.getInstance().loadMoreMessages(chatUserId + "double", messageList.get(0).getMsgId());
            if (objList.size() != 0) {
                messageList.addAll(0, objList);
                chatAdapter.notifyDataSetChanged();
                chatListView.setSelection(objList.size());
            } else if (messageList.size() > 0) {
                LKToastUtil.showToastLong(this, "无更多历史消息");
            } else {
                LKToastUtil.showToastLong(this, "暂无历史消息");
            }
        } else {
            LKToastUtil.showToastLong(this, "暂无历史消息");
        }
        // The spinner is stopped on every path, including when nothing more is stored.
        refreshLayout.setRefreshing(false);
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // Actions that end with chatUserId only match broadcasts meant for this peer. The clear
        // and photo-list actions are shared by all chats, and senders must hold
        // BroadcastActions.PERMISSION.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_MSG_HASNEW" + chatUserId);
        filter.addAction("BROADCAST_MSG_CLEAR");
        filter.addAction("BROADCAST_PHOTOLIST");
        filter.addAction("BROADCAST_LOADLAST_SHAREMSG" + chatUserId);
        filter.addAction("BROADCAST_DELETEUSER" + chatUserId);

        chatReceiver = new SingleChatActivity.ChatReceiver();
        registerReceiver(chatReceiver, filter, BroadcastActions.PERMISSION, null);
    }

    /**
     * Touching the list closes the input panels and hides the latest-image preview. Returning
     * false lets the list go on handling the touch, so scrolling still works.
     */
    private void setupTouchListener() {
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                msgSendView.hideAllPanels();
                if (lastImageLayout.getVisibility() == View.VISIBLE) {
                    lastImageLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * getLatestImages is expected to put the newest file first; only that file is considered.
     */
    private void updateLastImage() {
        ArrayList<File> fileList = ChatUtils.getLatestImages();
        if (fileList.size() > 0) {
            File imgFile = fileList.get(0);
            if (!lastImagePath.equals(imgFile.getAbsolutePath())) {
                lastImagePath = imgFile.getAbsolutePath();
                // ImageView的宽高设置为屏幕宽高的五分之一
                int imageWidth = LKCommonUtils.getScreenWidth(this) / 5;
                int imageHeight = LKCommonUtils.getScreenHeight(this) / 5;
                ViewGroup.LayoutParams imageLp = lastImageView.getLayoutParams();
                imageLp.width = imageWidth;
                imageLp.height = imageHeight;
                lastImageView.setLayoutParams(imageLp);

                // The preview image is one fifth of the screen in each direction, and the tap area
                // is a quarter of the screen width. On a 1080-pixel-wide screen that is 216 pixels
                // for the image and 270 for the tap area.
                int clickWidth = LKCommonUtils.getScreenWidth(this) / 4;
                ViewGroup.LayoutParams lp = lastImageLayout.getLayoutParams();
                lp.width = clickWidth;
                lastImageLayout.setLayoutParams(lp);

                lastImageLayout.setVisibility(View.VISIBLE);
                LK.image().bind(lastImageView, lastImagePath);
                lastImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picture is sent as original quality, and the preview is hidden on
                        // the UI thread.
                        sendImage(lastImagePath, true, false);
                        LKCommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                lastImageLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * Handler codes posted by the adapter, the sender and the send view.
     */
    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            case 10010:
                // 收到新消息
                EMMessage newMessage = (EMMessage) msg.obj;
                addMessage(newMessage);// 展示该消息--内部刷新消息
                break;
            case 10011:
                chatAdapter.notifyDataSetChanged();
                break;
            case 10012:
                // Code 10012 removes the row at arg2. A position past the end is ignored, so a
                // stale index cannot throw here, and the list is redrawn without scrolling.
                int position = msg.arg2;
                if (position < messageList.size()) {
                    messageList.remove(position);
                }
                refreshList(false);
                break;

            case 10013:
                // Code 10013 scrolls to the newest row. When arg1 is 2 it also checks for a new
                // gallery image to offer.
                chatListView.setSelection(chatAdapter.getCount() - 1);
                if (msg.arg1 == 2) {
                    // 如果有新图片，界面提示有新图片
                    updateLastImage();
                }
                break;

            case 10020:
                // Code 10020 carries a finished recording: the file path is in obj and the length
                // is in arg2.
                String path = (String) msg.obj;
                int length = msg.arg2;
                IMObj atObj = new IMObj(chatUserId, chatUserAvatar, chatUserNick, "0", 2);
                MessageSender.getInstance().sendVoice(atObj, path, length, mHandler);
                break;

            case 10021:
                // Code 10021 only records the camera file name. The photo is sent later, when the
                // camera result arrives.
                cameraPhotoName = (String) msg.obj;
                break;
            case 10028:
                // Code 10028 is a red-envelope tap. The message is kept in a field because getData
                // needs it when the grab response arrives.
                redPacketMsg = (EMMessage) msg.obj;
                openRedPacket();
                break;
        }
    }

    /**
     * Only SplitRPObj responses are handled here. The result code decides whether to show a
     * dialog, open details, log out or show a toast.
     */
    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        if ((msg.obj instanceof SplitRPObj)) {
            SplitRPObj splitRPObj = (SplitRPObj) msg.obj;
            if (200 == splitRPObj.code) {
                SplitRPObj.SplitDatasObj datas = splitRPObj.data;

                // State 0 opens the grab dialog and state 1 goes straight to the details screen.
                // In both cases the message is marked as opened afterwards.
                if (datas.redpaketDetail.state == 0) {
                    RedPacketDialog.getInstance().initDialog(this);
                    RedPacketDialog.getInstance().show(datas.redpaketDetail.redpaketId, datas.redpaketDetail.state, redPacketMsg);
                } else if (1 == datas.redpaketDetail.state) {
                    // 直接查赏
                    Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                    intent.putExtra("REDPACKET_ID", datas.redpaketDetail.redpaketId);
                    intent.putExtra("REDPACKET_STATE", datas.redpaketDetail.state);
                    startActivity(intent);
                }
                // 修改已拆状态 -- 本地修改msg已拆
                redPacketMsg.setAttribute("opendRPId", datas.redpaketDetail.redpaketId);
                redPacketMsg.setAttribute("readStatus", "1");
                // The change is saved to the store, so the next tap on this message takes the
                // opened branch in openRedPacket and makes no request.
                MessageManager.getInstance().updateMessage(chatUserId + "double", redPacketMsg);
            } else if (splitRPObj.code == 10001) {
                // Codes 10001 and 10003 are handled the same way: the envelope's own id is stored
                // as the opened id, the message is saved, and the details screen opens.
                redPacketMsg.setAttribute("opendRPId", redPacketMsg.getStringAttribute("redEnvID", ""));
                redPacketMsg.setAttribute("readStatus", "1");
                MessageManager.getInstance().updateMessage(chatUserId + "double", redPacketMsg);
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMsg.getStringAttribute("redEnvID", ""));
                startActivity(intent);
            } else if (splitRPObj.code == 10003) {
                redPacketMsg.setAttribute("opendRPId", redPacketMsg.getStringAttribute("redEnvID", ""));
                redPacketMsg.setAttribute("readStatus", "1");
                MessageManager.getInstance().updateMessage(chatUserId + "double", redPacketMsg);
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMsg.getStringAttribute("redEnvID", ""));
                startActivity(intent);
            }  else if (splitRPObj.code == 400) {
                // Code 400 opens the details screen but leaves the stored message unchanged, so a
                // later tap sends the request again.
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMsg.getStringAttribute("redEnvID", ""));
                startActivity(intent);
            } else if (splitRPObj.code == 10011) {
                // Code 10011 shows the expired dialog. The message is saved again with whatever
                // the dialog left on it.
                RedPacketDialog.getInstance().initDatedDialog(this);
                RedPacketDialog.getInstance().showExpired(redPacketMsg);
                MessageManager.getInstance().updateMessage(chatUserId + "double", redPacketMsg);

            } else if (splitRPObj.code == 505) {
                // Code 505 shows the token-error text and logs the IM account out.
                LKToastUtil.showToastShort(SingleChatActivity.this, getResources().getString(R.string.string_token_error));

                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastShort(SingleChatActivity.this, "请求服务器失败");
            }
        }
    }

    @Override
    protected void initData() {
        // Depends on chatUserId and chatAdapter, which initView sets up.
        loadLocalMessages();
    }

    @Override
    protected void initView() {
        // A launching IMObj takes priority over the separate USER_ID, USER_NICK and USER_AVATAR
        // extras.
        super.initView();
        rootLayout.addOnLayoutChangeListener(this);
        msgSendView.addOnLayoutChangeListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));
        chatListView.setOnScrollListener(this);
        setupTouchListener();

        jumpSource = getIntent().getIntExtra("JUMP_SOURCE", 0);
        imObj = (IMObj) getIntent().getSerializableExtra("IMOBJ");
        if (imObj != null) {
            chatUserId = imObj.imTag;
            chatUserNick = imObj.nick;
            chatUserAvatar = imObj.avatar;
        } else {
            chatUserId = getIntent().getStringExtra("USER_ID");
            chatUserNick = getIntent().getStringExtra("USER_NICK");
            chatUserAvatar = getIntent().getStringExtra("USER_AVATAR");
        }
        // When there is no nickname the raw id is shown. Otherwise emoji codes in the nickname are
        // turned into images.
        if (TextUtils.isEmpty(chatUserNick)) {
            titleText.setText(chatUserId);
        } else {
            SpannableString text = EmojiUtils.toSpannable(this, TextEmojiParser.getInstance(this).parse(chatUserNick));
            titleText.setText(text);
        }

        expandTypeImage.setImageResource(R.mipmap.icon_chatset);

        titleText.setVisibility(View.VISIBLE);
        expandTypeImage.setVisibility(View.VISIBLE);

        // The receiver registered here is unregistered in onDestroy. The adapter gets messageList
        // itself, so later changes show up after notifyDataSetChanged.
        registerReceivers();
        msgSendView.setChatInfo(chatUserId, chatUserAvatar, chatUserNick, mHandler, this, "0");
        chatAdapter = new ChatMessageAdapter(messageList, this, mHandler, chatUserId, chatUserNick, chatUserAvatar);
        chatListView.setAdapter(chatAdapter);
    }


    /**
     * Request 10022 is the camera: the photo is found as imageDir/cameraPhotoName and sent.
     * Request 10025 returns an IMObj whose red-envelope description is then sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (10022 == requestCode) {
                // 发送图片
                lastImagePath = PathUtil.getInstance().getImagePath() + "/" + cameraPhotoName;// 图片路径
                sendImage(lastImagePath, true, true);
            } else if (10025 == requestCode) {
                IMObj shareObj = (IMObj) data.getSerializableExtra("IMOBJ");
                LKLogUtils.e(requestCode + "===返回===" + shareObj.toString());
                MessageSender.getInstance().sendRedEnvelopeDesc(shareObj, mHandler);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any voice playback that was started from this chat before the receiver is removed.
        VoicePlayer.getInstance().release();
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
    }

    /**
     * Back is handled in this order: close open panels, ignore Back while the delete dialog shows,
     * and otherwise finish. Screens opened from another flow also start IMActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isKeyboardShown || msgSendView.getHeight() > LKCommonUtils.dip2px(this,
                    55.0F)) {
                msgSendView.hideAllPanels();
                isKeyboardShown = false;
                return b;
            } else if (deleteDialog != null && deleteDialog.isShowing()) {
                return b;
            } else {
                if (jumpSource != 0) {
                    finish();
                    startActivity(new Intent(this, IMActivity.class));
                }
            }
        }
        b = super.onKeyDown(keyCode, event);
        return b;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // A bottom edge that rises by more than a third of the screen counts as the keyboard
        // opening; on a 1920-pixel-tall screen that is over 640 pixels. Zero edges mean a first
        // layout and are ignored.
        int keyHeight = LKCommonUtils.getScreenHeight(this) / 3;

        if ((oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight)) {
            // The panels are given the keyboard's height so that swapping the keyboard for a panel
            // does not shift the layout.
            msgSendView.setPanelHeight(oldBottom - bottom);
            // 显示键盘时
            isKeyboardShown = true;
            // Code 10013 keeps the newest message visible above the keyboard.
            mHandler.sendEmptyMessage(10013);

        } else if ((oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight)) {
            // "监听到键盘关闭"
            isKeyboardShown = false;
        }
    }

    @Override
    public void onRefresh() {
        loadMoreHistory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10030 is the camera permission and 10031 is audio recording. A denied or cancelled
        // request only shows a toast.
        switch (requestCode) {
            case 10030: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LKToastUtil.showToastLong(this, "没有拍照权限");
                }
            }
            break;
            case 10031: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LKToastUtil.showToastLong(this, "没有录音权限");
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 首次进入消息列表 -- 未读消息列表刷新当前未读总量
        if (visibleItemCount > 0 && isFirstScroll) {
            // On the first scroll, any unread messages beyond the visible rows are counted. For
            // example, 12 unread with 8 rows visible shows "↑ 4条新消息".
            isFirstScroll = false;
            if (unreadCount > visibleItemCount) {
                if (unreadMsgText.getVisibility() != View.VISIBLE) {
                    unreadMsgText.setText("↑ " + (unreadCount - visibleItemCount) + "条新消息");

                    if (unreadMsgText.getVisibility() != View.VISIBLE) {
                        unreadMsgText.setVisibility(View.VISIBLE);
                        unreadMsgText.setAnimation(AnimationUtils.makeInAnimation(SingleChatActivity.this, false));
                    }
                }
            } else {
                // All unread messages already fit on screen, so the count is cleared and the hint
                // is hidden.
                unreadCount = 0;
                // 隐藏新消息处可点击按钮
                if (unreadMsgText.getVisibility() != View.GONE) {
                    unreadMsgText.setAnimation(AnimationUtils.makeOutAnimation(SingleChatActivity.this, true));
                    unreadMsgText.setVisibility(View.GONE);
                }
            }
        } else if (totalItemCount >= unreadCount && firstVisibleItem == (totalItemCount - unreadCount)) {
            // On later scrolls, the hint clears once the first unread row, at total minus
            // unreadCount, becomes the top visible row.
            unreadCount = 0;
            // 隐藏新消息处可点击按钮
            if (unreadMsgText.getVisibility() != View.GONE) {
                unreadMsgText.setAnimation(AnimationUtils.makeOutAnimation(SingleChatActivity.this, true));
                unreadMsgText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The new-message badge is hidden only when scrolling stops with the last row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {// 判断view滚动到底部
            if (newMsgText.getVisibility() != View.GONE) {
                newMsgText.setAnimation(AnimationUtils.makeOutAnimation(SingleChatActivity.this, true));
                newMsgText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside any child view closes the input panels and the image preview, just like
        // a touch on the list.
        msgSendView.hideAllPanels();
        if (lastImageLayout.getVisibility() == View.VISIBLE) {
            lastImageLayout.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        // Every failed request ends in this toast, including a failed grab request, which leaves
        // the envelope message unchanged.
        LKToastUtil.showToastShort(SingleChatActivity.this, "网络异常");
    }

    /** 接收聊天相关的广播 */
    class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list's bottom state is read before the message is added, because that decides
            // between scrolling down and showing the badge.
            if (("BROADCAST_MSG_HASNEW" + chatUserId).equals(intent.getAction())) {
                boolean isScrollBottom = ChatUtils.isListAtBottom(chatListView);

                EMMessage msgObj = (EMMessage) intent.getParcelableExtra("MSG_HASNEW");

                addReceivedMessage(isScrollBottom, msgObj);
            } else if ("BROADCAST_MSG_CLEAR".equals(intent.getAction())) {
                // 清空显示消息
                messageList.clear();
                // Clears only the rows shown on screen. The stored messages are left as they are.
                refreshList(true);
            } else if ("BROADCAST_PHOTOLIST".equals(intent.getAction())) {
                // Each chosen photo is sent on its own. ISSENDBIG chooses original quality and
                // defaults to false.
                boolean isSendBig = intent.getBooleanExtra("ISSENDBIG", false);
                ArrayList<String> currentPhotoList = intent.getStringArrayListExtra("CURRENT_PHOTOLIST");
                if (currentPhotoList != null && currentPhotoList.size() > 0) {
                    for (String photo : currentPhotoList) {
                        sendImage(photo, isSendBig, false);
                    }
                }
            } else if (("BROADCAST_LOADLAST_SHAREMSG" + chatUserId).equals(intent.getAction())) {

                // When SENDMSG_STATUS is true, only a send status changed, so the rows are
                // redrawn. Otherwise the shared message in the extra is appended.
                boolean isMsg = intent.getBooleanExtra("SENDMSG_STATUS", false);
                if (isMsg) {
                    // 显示样式 -- 根据不同条目是否显示对应的status样式
                    if(chatAdapter != null){
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    EMMessage shareMsg = (EMMessage) intent.getParcelableExtra("EMMESSAGE_SHAREMSG");
                    addMessage(shareMsg);
                }
            } else if (("BROADCAST_DELETEUSER" + chatUserId).equals(intent.getAction())) {
                //删除好友
                String friend = intent.getStringExtra("USER_ID");
                // The dialog only opens when the deleted user's id matches this peer.
                if (chatUserId.equals(friend)) {
                    showFriendDeletedDialog(friend);
                }
            }
        }
    }
}
