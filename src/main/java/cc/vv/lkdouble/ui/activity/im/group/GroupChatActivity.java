/*
 * Shows one group's chat: it reads the group's id, name and avatar from the launching intent,
 * fills a message list from MessageManager, and keeps that list current from two inputs. Handler
 * messages on mHandler (dataUpdating) come from the adapter, the send view and MessageSender, and
 * GroupChatReceiver handles broadcasts. The single `messages` list is shared with
 * ChatMessageAdapter2, so every change is followed by notifyDataSetChanged. Opening a red packet
 * runs in two steps: code 10028 stores the message and starts a GET request, and getData then acts
 * on the SplitRPObj reply for that stored message. Scroll and layout callbacks drive the unread
 * and new-message hints and track whether the keyboard is up.
 */
package cc.vv.lkdouble.ui.activity.im.group;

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
import cc.vv.lkdouble.bean.SplitRPObj;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.dao.DeleteGroupDao;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.lib.chat.VoicePlayer;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;
import cc.vv.lkdouble.ui.adapter.ChatMessageAdapter2;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.PPacketDeatilsActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.RedPacketDialog;
import cc.vv.lkdouble.ui.activity.im.sendrp.ReceiveRPActivity;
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
 * 群组聊天
 */
@LKContentView(R.layout.activity_groupchat)
public class GroupChatActivity extends WhiteSBBaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , View.OnLayoutChangeListener, AbsListView.OnScrollListener {

    /**
     * Input bar. A height above 55dp is treated as an open panel by both back handlers.
     */
    @LKViewInject(R.id.imcsv_chatSend)
    private IMMsgSendView msgSendView;
    @LKViewInject(R.id.lv_chatList)
    private ListView chatListView;
    @LKViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @LKViewInject(R.id.tv_hasUnreadMsg)
    private TextView unreadMsgHint;
    @LKViewInject(R.id.tv_hasMsg)
    private TextView newMsgHint;

    private String groupId;
    private String groupNick;
    private String groupAvatar;

    private ChatMessageAdapter2 chatAdapter;
    private GroupChatReceiver receiver;

    /**
     * Static, so it outlives this activity instance. It holds the last camera path or the last
     * image offered in the preview, and showLastImage compares against it so the same latest image
     * is offered only once.
     */
    private static String currentImagePath = "";
    /**
     * Set by handler code 10021 before the camera returns. onActivityResult joins it to the SDK
     * image directory.
     */
    private String pendingImageName;
    /**
     * Unread count taken when messages load. The scroll hint uses it, and it is reset to 0 once
     * the user reaches the unread messages.
     */
    private int unreadCount;
    private IMObj imObj;
    /**
     * Taken from the JUMP_SOURCE extra, default 0. A value of 1 or 2 sends a carried-in message
     * after loading, and any non-zero value makes back open IMActivity.
     */
    private int jumpSource;
    private Dialog loadingDialog;
    /**
     * The red packet message being opened. getData reads it when the grab reply arrives, so it
     * must still be the message that started the request.
     */
    private EMMessage redPacketMessage;

    /**
     * The same instance is handed to the adapter and never reassigned. Loading replaces its
     * contents in place.
     */
    private ArrayList<EMMessage> messages;
    /**
     * Makes the first onScroll with visible rows run the initial unread check only once.
     */
    private boolean hintCheckPending;
    private boolean keyboardShown;

    @LKViewInject(R.id.ll_rootView)
    private LinearLayout rootView;
    @LKViewInject(R.id.ll_lastImage)
    private LinearLayout lastImageLayout;
    @LKViewInject(R.id.iv_lastImage)
    private ImageView lastImageView;
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.iv_expandType)
    private ImageView expandIcon;

    /**
     * The list exists before initView builds the adapter around it.
     */
    public GroupChatActivity() {
        messages = new ArrayList<>();
        hintCheckPending = true;
        keyboardShown = false;
    }

    /**
     * Dispatches the internal codes that other components post to mHandler.
     */
    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);

        switch (msg.what) {
            case 10010: //有新信息
                EMMessage msgText = (EMMessage) msg.obj;
                appendMessage(msgText);
                break;
            case 10011:
                chatAdapter.notifyDataSetChanged();
                break;
            case 10012://删除信息
                // Index comes from arg2. An out-of-range index removes nothing, but the list is
                // still refreshed without scrolling.
                int position = msg.arg2;
                if (position < messages.size()) {
                    messages.remove(position);
                }
                refreshList(false);
                break;
            case 10020:
                // obj is the recorded file path and arg2 an int, both passed unchanged to
                // sendVoice with a type-2 IMObj.
                String sourceImageFile = (String) msg.obj;
                int result = msg.arg2;
                IMObj imsObj = new IMObj(groupId, groupAvatar, groupNick, "1", 2);
                MessageSender.getInstance().sendVoice(imsObj, sourceImageFile, result, mHandler);
                break;
            case 10013://列表滚动到底部
                // onLayoutChange posts this with sendEmptyMessage, where arg1 is 0, so only a
                // sender that sets arg1 to 2 also gets the latest-image preview.
                chatListView.setSelection(chatAdapter.getCount() - 1);
                if (msg.arg1 == 2) {
                    showLastImage();
                }
                break;
            case 10021:
                pendingImageName = (String) msg.obj;//拍照图片的文件名
                break;
            case 10028:
                redPacketMessage = (EMMessage) msg.obj;
                openRedPacket();
                break;
        }
    }

    /**
     * Handles the reply to the grab request started by openRedPacket and acts on redPacketMessage.
     */
    @Override
    protected void getData(Message msg) {
        super.getData(msg);

        if (msg.obj instanceof SplitRPObj) {
            SplitRPObj splitRPObj = (SplitRPObj) msg.obj;
            if (splitRPObj.code == 200) { //请求成功
                SplitRPObj.SplitDatasObj pObj = splitRPObj.data;
                // State 0 shows the grab dialog and state 1 opens ReceiveRPActivity. Any other
                // state opens nothing, but the message is still marked below.
                if (pObj.redpaketDetail.state == 0) {
                    RedPacketDialog.getInstance().initDialog(this);
                    RedPacketDialog.getInstance().show(pObj.redpaketDetail.redpaketId, pObj.redpaketDetail.state, redPacketMessage);
                } else if (1 == pObj.redpaketDetail.state) { //打开红包详情
                    Intent intent = new Intent(this, ReceiveRPActivity.class);
                    intent.putExtra("REDPACKET_ID", pObj.redpaketDetail.redpaketId);

                    if (redPacketMessage.direct() == EMMessage.Direct.SEND) {
                        intent.putExtra("IS_RP_SEND", true);
                    }

                    startActivity(intent);
                }

                // Marking the message with the returned id and readStatus "1" and saving it makes
                // the next tap take openRedPacket's direct details path instead of a new request.
                redPacketMessage.setAttribute("opendRPId", pObj.redpaketDetail.redpaketId);
                redPacketMessage.setAttribute("readStatus", "1");
                MessageManager.getInstance().updateMessage(groupId, redPacketMessage);
            } else if (splitRPObj.code == 10001) {
                redPacketMessage.setAttribute("opendRPId", redPacketMessage.getStringAttribute("redEnvID", ""));
                redPacketMessage.setAttribute("readStatus", "1");
                MessageManager.getInstance().updateMessage(groupId, redPacketMessage);

                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMessage.getStringAttribute("redEnvID", ""));
                startActivity(intent);
            } else if (splitRPObj.code == 10003) {
                redPacketMessage.setAttribute("opendRPId", redPacketMessage.getStringAttribute("redEnvID", ""));
                redPacketMessage.setAttribute("readStatus", "1");
                MessageManager.getInstance().updateMessage(groupId, redPacketMessage);

                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMessage.getStringAttribute("redEnvID", ""));
                startActivity(intent);
            } else if (splitRPObj.code == 400) {
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMessage.getStringAttribute("redEnvID", ""));
                startActivity(intent);
            } else if (splitRPObj.code == 10011) {
                // Saves the message in whatever state it is after the expired dialog call.
                // readStatus is not set here.
                RedPacketDialog.getInstance().initDatedDialog(this);
                RedPacketDialog.getInstance().showExpired(redPacketMessage);

                MessageManager.getInstance().updateMessage(groupId, redPacketMessage);
            } else if (splitRPObj.code == 505) {
                // Shows the token error text and logs the IM account out.
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastShort(this, "请求服务器失败");
            }
        }
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
    }

    /**
     * 在消息列表中追加信息
     *
     * @param message
     */
    private void appendMessage(EMMessage message) {
        // A null message is ignored. Added messages always scroll the list to the end.
        if (message != null) {
            messages.add(message);
            refreshList(true);
        }
    }

    private void sendImage(String path, boolean isFullImg, boolean fromLibrary) {
        // Element 0 is used as width and element 1 as height, stored as strings on the IMObj.
        int[] imageSize = ChatUtils.getImageSize(path);
        IMObj imesObj = new IMObj(groupId, groupAvatar, groupNick, "1", 3);
        imesObj.imageWidth = "" + imageSize[0];
        imesObj.imageHeight = "" + imageSize[1];

        MessageSender.getInstance().sendImage(imesObj, path, isFullImg, mHandler);
    }

    @Override
    protected void initData() {
        loadMessages();
    }

    @Override
    protected void initView() {
        super.initView();
        rootView.addOnLayoutChangeListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));
        chatListView.setOnScrollListener(this);
        setupTouchListener(); //设置聊天页面的触摸监控

        jumpSource = getIntent().getIntExtra("JUMP_SOURCE", 0);
        imObj = (IMObj) getIntent().getSerializableExtra("IMOBJ");
        if (imObj != null) {
            groupId = imObj.imTag;
            groupNick = imObj.nick;
            groupAvatar = imObj.avatar;
        } else {
            groupId = getIntent().getStringExtra("GROUP_ID");
            groupNick = getIntent().getStringExtra("GROUP_NICK");
            groupAvatar = getIntent().getStringExtra("GROUP_AVATAR");
        }
        // With no name the raw group id is shown. Otherwise the name is parsed for emoji and shown
        // as a spannable.
        if (TextUtils.isEmpty(groupNick)) {
            titleView.setText(groupId);
        } else {
            SpannableString ss = EmojiUtils.toSpannable(this, TextEmojiParser.getInstance(this).parse(groupNick));//表情
            titleView.setText(ss);
        }

        expandIcon.setImageResource(R.mipmap.icon_chatset);
        titleView.setVisibility(View.VISIBLE);
        expandIcon.setVisibility(View.VISIBLE);
        // Must run after groupId is set, because several action names have groupId appended.
        registerReceivers();

        msgSendView.setChatInfo(groupId, groupAvatar, groupNick, mHandler, this, "1");

        chatAdapter = new ChatMessageAdapter2(messages, this, mHandler, groupId);
        chatListView.setAdapter(chatAdapter);

        // A group recorded in DeleteGroupDao blocks the screen with the removed-from-group dialog.
        boolean groupDeleted = DeleteGroupDao.getInstance().containsGroup(this, groupId);
        LKLogUtils.e("群组是否存在===" + groupDeleted);
        if (groupDeleted) {
            showGroupGoneDialog(false);
        }
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        // The unread count is read before the messages are loaded.
        unreadCount = MessageManager.getInstance().getUnreadCount(groupId);//未读消息数

        ArrayList<EMMessage> loadedMessages = MessageManager.getInstance().loadMessages(groupId, true);
        // Clearing and refilling in place keeps the adapter's reference valid. Reassigning the
        // field would leave the adapter showing the old list.
        messages.clear();
        messages.addAll(0, loadedMessages);

        refreshList(true);
        // Runs after the list is shown, so a red envelope or card carried in by the intent is sent
        // into a loaded chat.
        resendPendingIm();
    }

    private void refreshList(boolean scrollEnd) {
        // Every refresh broadcasts BROADCAST_LASTCHAT_REFRESH, including deletions and clears.
        sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));

        chatAdapter.notifyDataSetChanged();
        if (scrollEnd) {
            // On an empty list this selects -1.
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * 根据跳转来源发送带入的消息
     */
    private void resendPendingIm() {
        // Passes the IMObj from the intent. Only sources 1 and 2 send anything.
        if (1 == jumpSource) {
            MessageSender.getInstance().sendRedEnvelope(imObj, mHandler);
        } else if (2 == jumpSource) {
            MessageSender.getInstance().sendCard(imObj, mHandler);
        }
    }

    /**
     * 加载历史消息
     */
    private void loadHistory() {
        // Uses the oldest loaded message id as the anchor and prepends the older batch.
        if (messages != null && messages.size() > 0) {
            String msgId = messages.get(0).getMsgId();
            ArrayList<EMMessage> loadedMsgs = MessageManager.getInstance().loadMoreMessages(groupId, msgId);
            if (loadedMsgs.size() != 0) {
                messages.addAll(0, loadedMsgs);
                chatAdapter.notifyDataSetChanged();
                // Selecting the batch size keeps the previously first message at the top. For
                // example, 20 loaded messages puts the old first message at position 20.
                chatListView.setSelection(loadedMsgs.size());
            } else {
                if (messages.size() > 0) {
                    LKToastUtil.showToastLong(this, "无更多历史消息");
                } else {
                    LKToastUtil.showToastLong(this, "暂无历史消息");
                }
            }
        } else {
            LKToastUtil.showToastLong(this, "暂无历史消息");
        }
        // The refresh spinner is stopped on every path.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // Group-specific actions append groupId, so only this group's new-message, info and share
        // broadcasts match.
        filter.addAction("BROADCAST_MSG_HASNEW" + groupId);
        filter.addAction("BROADCAST_MSG_CLEAR");
        filter.addAction("BROADCAST_PHOTOLIST");

        filter.addAction("BROADCAST_GROUP_DELETE");
        filter.addAction("BROADCAST_GROUPINFO_UPSUCCESS");
        filter.addAction("BROADCAST_GROUP_REMOVE");
        filter.addAction("BROADCAST_GROUP_STATE_USERAVATAR");
        filter.addAction("BROADCAST_GROUPINFO_UPSUCCESS" + groupId);
        filter.addAction("BROADCAST_LOADLAST_SHAREMSG" + groupId);

        receiver = new GroupChatReceiver();
        // With a broadcast permission, only senders holding BroadcastActions.PERMISSION are
        // delivered to this receiver.
        registerReceiver(receiver, filter, BroadcastActions.PERMISSION, null);
    }

    private void setupTouchListener() {
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                msgSendView.hideAllPanels();
                if (lastImageLayout.getVisibility() == View.VISIBLE) {
                    lastImageLayout.setVisibility(View.GONE);
                }
                msgSendView.hideAllPanels();
                // Returning false lets the list still handle the touch and scroll.
                return false;
            }
        });
    }

    @LKEvent(value = {R.id.tv_hasUnreadMsg, R.id.tv_hasMsg, R.id.ll_back, R.id.ll_expandOption})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hasUnreadMsg://查看未读信息
                // The first unread position is the list size minus the unread count. For example,
                // 50 messages with 8 unread scrolls to 42.
                if ((messages.size() - unreadCount) >= 0) {
                    chatListView.smoothScrollToPosition(messages.size() - unreadCount);
                }
                unreadCount = 0;
                if (unreadMsgHint.getVisibility() != View.GONE) {
                    unreadMsgHint.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    unreadMsgHint.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_hasMsg://有新消息
                newMsgHint.setVisibility(View.INVISIBLE);
                chatListView.smoothScrollToPosition(chatAdapter.getCount() - 1);
                break;
            case R.id.ll_back://返回
                // The first press closes an open keyboard or panel. Only when neither is open does
                // the screen close, going to IMActivity first when jumpSource is non-zero.
                if (keyboardShown || msgSendView.getHeight() > LKCommonUtils.dip2px(this, 55.0F)) {
                    msgSendView.hideAllPanels();
                    keyboardShown = false;
                } else {
                    if (jumpSource != 0) {
                        startActivity(new Intent(this, IMActivity.class));
                    }
                    finish();
                }
                break;
            case R.id.ll_expandOption://聊天详情
                Intent intent = new Intent(this, GroupChatSetActivity.class);
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("GROUP_NICK", groupNick);
                intent.putExtra("GROUP_AVATAR", groupAvatar);
                startActivity(intent);
                break;
        }
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the activity open while a panel is
            // closed. When jumpSource is 0, the press falls through to the default handling.
            if (keyboardShown || msgSendView.getHeight() > LKCommonUtils.dip2px(this, 55.0F)) {
                msgSendView.hideAllPanels();
                keyboardShown = false;
                return false;
            } else {
                if (jumpSource != 0) {
                    startActivity(new Intent(this, IMActivity.class));
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (10022 == requestCode) { //拍照返回
            // Stored in the static path so showLastImage won't offer the same photo again when the
            // paths match.
            currentImagePath = PathUtil.getInstance().getImagePath() + "/" + pendingImageName;
            sendImage(currentImagePath, true, true);
        } else if (10025 == requestCode) {
            // The returned IMObj is sent as a red envelope description.
            IMObj obj = (IMObj) data.getSerializableExtra("IMOBJ");
            LKLogUtils.e(requestCode + "===返回===" + obj.toString());
            MessageSender.getInstance().sendRedEnvelopeDesc(obj, mHandler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared voice player. The receiver is unregistered only if initView
        // registered it.
        VoicePlayer.getInstance().release();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A change greater than a quarter of the screen height counts as the keyboard. For
        // example, on a 1920px screen the threshold is 480, so a bottom moving from 1800 to 1000
        // (800) means the keyboard opened, and the panel height is set to 800.
        int screenHeight = LKCommonUtils.getScreenHeight(this) / 4;

        // Zero bottoms, as on the first layout, are skipped.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > screenHeight)) { //键盘弹起
            msgSendView.setPanelHeight(oldBottom - bottom);
            keyboardShown = true;
            // Scrolls to the end so the last message stays visible above the keyboard.
            mHandler.sendEmptyMessage(10013);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > screenHeight)) { //键盘收起
            keyboardShown = false;
        }
    }

    @Override
    public void onRefresh() {
        loadHistory();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first pass with visible rows shows the unread count beyond the screen. For example,
        // 15 unread with 10 visible rows shows 5. If everything unread fits, the count is cleared
        // instead.
        if (visibleItemCount > 0 && hintCheckPending) {
            hintCheckPending = false;
            if (unreadCount > visibleItemCount) {
                if (unreadMsgHint.getVisibility() != View.VISIBLE) {
                    int hidden = unreadCount - visibleItemCount;
                    unreadMsgHint.setText("↑ " + hidden + "条新消息");
                    if (unreadMsgHint.getVisibility() != View.VISIBLE) {
                        unreadMsgHint.setVisibility(View.VISIBLE);
                        unreadMsgHint.setAnimation(AnimationUtils.makeInAnimation(this, false));
                    }
                }
            } else {
                unreadCount = 0;
                if (unreadMsgHint.getVisibility() != View.GONE) {
                    unreadMsgHint.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    unreadMsgHint.setVisibility(View.GONE);
                }
            }
        } else {
            // Later scrolls hide the hint once the first unread row reaches the top, where the
            // first visible row equals the total minus the unread count.
            if (totalItemCount >= unreadCount && firstVisibleItem == (totalItemCount - unreadCount)) {
                unreadCount = 0;
                if (unreadMsgHint.getVisibility() != View.GONE) {
                    unreadMsgHint.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    unreadMsgHint.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is SCROLL_STATE_IDLE. When the list stops at its last row, the new-message hint is
        // hidden.
        if (scrollState == 0) {
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (newMsgHint.getVisibility() != View.GONE) {
                    newMsgHint.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    newMsgHint.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the list also close panels and the image preview.
        msgSendView.hideAllPanels();
        if (lastImageLayout.getVisibility() == View.VISIBLE) {
            lastImageLayout.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * An inner class, so it reads the activity's current groupId, name and views. Registered
     * without a handler, it runs on the main thread.
     */
    class GroupChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //信息更新
            if (("BROADCAST_MSG_HASNEW" + groupId).equals(intent.getAction())) {
                // Checked before adding, so the scroll decision reflects where the user was
                // reading.
                boolean isScrollEnd = ChatUtils.isListAtBottom(chatListView);
                EMMessage msgText = intent.getParcelableExtra("MSG_HASNEW");
                addIncomingMessage(isScrollEnd, msgText);

                //清除信息
            } else if ("BROADCAST_MSG_CLEAR".equals(intent.getAction())) {
                messages.clear();
                refreshList(true);

                //图集选择后的广播
            } else if ("BROADCAST_PHOTOLIST".equals(intent.getAction())) {
                boolean sendFullImage = intent.getBooleanExtra("ISSENDBIG", false);
                ArrayList<String> sendList = intent.getStringArrayListExtra("CURRENT_PHOTOLIST");
                // Each selected path is sent as a separate image message, in list order.
                if (sendList != null && sendList.size() > 0) {
                    for (String imgItem : sendList) {
                        sendImage(imgItem, sendFullImage, false);
                    }
                }

                //群主解散了
            } else if ("BROADCAST_GROUP_DELETE".equals(intent.getAction())) {
                String tag = intent.getStringExtra("GROUP_ID");
                // Broadcasts for other groups are ignored. Dissolution and removal differ only in
                // the dialog text.
                if (groupId.equals(tag)) {
                    LKLogUtils.e("该群已被群主解散");
                    showGroupGoneDialog(true);
                }
                //群主移除了
            } else if ("BROADCAST_GROUP_REMOVE".equals(intent.getAction())) {
                String tag = intent.getStringExtra("GROUP_ID");
                if (groupId.equals(tag)) {
                    LKLogUtils.e("已被移除");
                    showGroupGoneDialog(false);
                }
            } else if ("BROADCAST_GROUPINFO_UPSUCCESS".equals(intent.getAction())) {
                String tag = intent.getStringExtra("GROUP_ID");
                if (groupId.equals(tag)) {
                    String nick = intent.getStringExtra("GROUP_NICK");
                    String avatar = intent.getStringExtra("GROUP_AVATAR");
                    if (!TextUtils.isEmpty(nick)) {
                        groupNick = nick;
                    }
                    if (!TextUtils.isEmpty(avatar)) {
                        groupAvatar = avatar;
                    }
                    // Unlike initView, the updated name is set as plain text without emoji
                    // parsing. The send view is then refreshed so new messages carry the new name
                    // and avatar.
                    titleView.setText(groupNick);

                    msgSendView.setChatInfo(groupId, groupAvatar, groupNick, mHandler, GroupChatActivity.this, "1");
                }
            } else if ("BROADCAST_GROUP_STATE_USERAVATAR".equals(intent.getAction())) {
                // The adapter re-reads its avatar display setting, then redraws.
                if (chatAdapter != null) {
                    chatAdapter.initIsShowUserAvatar();
                    chatAdapter.notifyDataSetChanged();
                }
            } else if (("BROADCAST_GROUPINFO_UPSUCCESS" + groupId).equals(intent.getAction())) {
                // This per-group action needs no GROUP_ID check because the action name already
                // carries groupId.
                String nick = intent.getStringExtra("GROUP_NICK");
                String avatar = intent.getStringExtra("GROUP_AVATAR");
                if (!TextUtils.isEmpty(nick)) {
                    groupNick = nick;
                }
                if (!TextUtils.isEmpty(avatar)) {
                    groupAvatar = avatar;
                }
                titleView.setText(groupNick);

                msgSendView.setChatInfo(groupId, groupAvatar, groupNick, mHandler, GroupChatActivity.this, "1");
            } else if (("BROADCAST_LOADLAST_SHAREMSG" + groupId).equals(intent.getAction())) {
                boolean msgSending = intent.getBooleanExtra("SENDMSG_STATUS", false);
                // true only redraws the existing rows. Otherwise the shared message in the extra
                // is appended.
                if (msgSending) {
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    EMMessage shareMessage = intent.getParcelableExtra("EMMESSAGE_SHAREMSG");
                    appendMessage(shareMessage);
                }
            }
        }
    }

    /**
     * Duplicates are detected only against the last message, so a repeat of an earlier message is
     * still added.
     */
    private void addIncomingMessage(boolean autoScroll, EMMessage message) {
        if (message != null && (messages.size() == 0 || !messages.get(messages.size() - 1).getMsgId().equals(message.getMsgId()))) {
            // Marked read in storage so it doesn't count as unread on the next load.
            MessageManager.getInstance().markMessageRead(groupId, message.getMsgId());
            messages.add(message);
            refreshList(autoScroll);

            // When the user is scrolled up, the list stays put and the new-message hint is shown
            // instead.
            if (!autoScroll && newMsgHint.getVisibility() != View.VISIBLE) {
                newMsgHint.setVisibility(View.VISIBLE);
                newMsgHint.setAnimation(AnimationUtils.makeInAnimation(this, false));
            }
        }
    }

    /**
     * Not cancelable: the only way out is OK, which also finishes the activity.
     */
    private void showGroupGoneDialog(boolean dissolved) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_groupdelete_option, null);
        TextView tvClearDes = (TextView) dialogView.findViewById(R.id.tv_clearDes);
        if (dissolved) {
            tvClearDes.setText("该群已被群主解散");
        } else {
            tvClearDes.setText("你已被群主移出该群");
        }
        loadingDialog = LKDialogUtils.getDialog(this, dialogView, 0, 0, true);
        loadingDialog.setCancelable(false);
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                finish();
            }
        });
        loadingDialog.show();
    }

    /**
     * 转到红包抢红包页
     */
    private void openRedPacket() {
        // A missing readStatus defaults to "0". A message counts as unopened when readStatus is
        // "0" or no opened id is stored.
        String readStatus = redPacketMessage.getStringAttribute("readStatus", "0");//1= 已经打开
        String openedRpId = redPacketMessage.getStringAttribute("opendRPId", "");

        if ("0".equals(readStatus) || TextUtils.isEmpty(openedRpId)) {
            String redEnvID = redPacketMessage.getStringAttribute("redEnvID", "");
            String redType = redPacketMessage.getStringAttribute("redEnvType", "");
            // Type "0" becomes "4" and "1" becomes "3". Any other value is sent unchanged.
            if ("0".equals(redType)) {
                redType = "4";
            } else if ("1".equals(redType)) {
                redType = "3";
            }
            String uid = LKPrefUtils.getString("USER_ID", "");
            String tokenUrl = LKPrefUtils.getString("USER_TOKEN", "");

            // Builds the URL as base/redEnvID/uid/type?token=token. The reply is delivered to
            // getData through mHandler.
            String complete = ServerUrls.redpaketGrabForUserUrl + "/" + redEnvID + "/" + uid + "/" + redType + "?token=" + tokenUrl;
            LKGetRequest.getData(mHandler, complete, SplitRPObj.class, true);
        } else {
            // Already opened: goes straight to details with state 1, flagged as sent when this
            // user sent the message.
            Intent intent = new Intent(this, PPacketDeatilsActivity.class);
            intent.putExtra("REDPACKET_ID", openedRpId);
            intent.putExtra("REDPACKET_STATE", 1);
            if (redPacketMessage.direct() == EMMessage.Direct.SEND) {
                intent.putExtra("IS_RP_SEND", true);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10030://拍照
                // Only an explicit denial shows a toast. An empty result array, as when the
                // request is interrupted, shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LKToastUtil.showToastLong(this, "没有拍照权限");
                }
                break;
            case 10031://录音
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LKToastUtil.showToastLong(this, "没有录音权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showLastImage() {
        // Takes the first file from ChatUtils.getLatestImages and offers it only when it differs
        // from currentImagePath.
        ArrayList<File> files = ChatUtils.getLatestImages();
        if (files != null && files.size() > 0) {
            File file = files.get(0);
            if (!currentImagePath.equals(file.getAbsolutePath())) {
                currentImagePath = file.getAbsolutePath();
                int screenWidth = LKCommonUtils.getScreenWidth(this);
                int screenHeight = LKCommonUtils.getScreenHeight(this);
                // The thumbnail is a fifth of the screen in each direction and its container a
                // quarter of the width. For example, on 1080x1920 that is 216x384 inside a
                // 270-wide container.
                int width = screenWidth / 5;
                int height = screenHeight / 5;
                ViewGroup.LayoutParams params = lastImageView.getLayoutParams();
                params.width = width;
                params.height = height;
                lastImageView.setLayoutParams(params);

                int imageWidth = LKCommonUtils.getScreenWidth(this) / 4;
                ViewGroup.LayoutParams layoutParams = lastImageLayout.getLayoutParams();
                layoutParams.width = imageWidth;
                lastImageLayout.setLayoutParams(layoutParams);
                lastImageLayout.setVisibility(View.VISIBLE);

                LK.image().bind(lastImageView, currentImagePath);
                lastImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the preview sends that file as a full image, then hides the
                        // preview.
                        sendImage(currentImagePath, true, false);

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

}
