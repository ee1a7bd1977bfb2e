/*
 * Shows one chat conversation and keeps it in step with stored and incoming messages.
 * loadLocalMessages fills messageList, which backs the ChatAdapter list. New messages arrive
 * through ChatBroadcastReceiver or through mHandler codes handled in dataUpdating, and outgoing
 * images, voice, red packets and cards go through MessageSender, which reports back on mHandler.
 * As the list scrolls, messages are marked read in MessageManager and their ids are gathered in
 * readMessageIds, which onPause writes to ReadStateDao on a worker thread. Tapping a red packet
 * either requests the grab endpoint, whose SplitRPObj reply getData handles, or opens a detail
 * screen.
 */
package cc.vv.lkdouble.ui.activity.im.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import cc.vv.lkdouble.dao.ReadStateDao;
import cc.vv.lkdouble.global.BroadcastActions;
import cc.vv.lkdouble.global.RedPacketApplication;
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
import cc.vv.lkdouble.ui.adapter.ChatAdapter;
import cc.vv.lkdouble.ui.view.IMMsgSendView;
import cc.vv.lkdouble.utils.ChatUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * The activity registers itself as the refresh, layout-change and scroll listener in initView, so
 * those three callbacks drive keyboard detection, history paging and read tracking.
 */
@LKContentView(R.layout.activity_systemchat)
public class SystemChatActivity extends WhiteSBBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnLayoutChangeListener, AbsListView.OnScrollListener {

    /**
     * Root layout whose bottom edge changes are watched in onLayoutChange to detect the soft
     * keyboard.
     */
    @LKViewInject(R.id.ll_rootView)
    private LinearLayout llRootView;
    /**
     * Container for the newest-photo preview; showLastImage shows it, and any touch on the list or
     * screen hides it.
     */
    @LKViewInject(R.id.ll_lastImage)
    private LinearLayout llLastImage;//浮动预览图
    @LKViewInject(R.id.iv_lastImage)
    private ImageView ivLastImage;//预览图
    @LKViewInject(R.id.tv_describeTitle)
    private TextView tvDescribeTitle;
    /**
     * Its height above 55dp is taken to mean an emoji or picture panel is open, which both back
     * paths close before leaving.
     */
    @LKViewInject(R.id.imcsv_chatSend)
    private IMMsgSendView msgSendView;//聊天发送控件
    @LKViewInject(R.id.lv_chatList)
    private ListView lvChatList;
    @LKViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新控件
    /**
     * Banner telling how many unread messages sit above the first screen; it hides once the first
     * unread row scrolls to the top.
     */
    @LKViewInject(R.id.tv_hasUnreadMsg)
    private TextView tvHasUnreadMsg;
    /**
     * Shown when a message arrives while the list is not at the bottom; hidden when clicked or
     * when scrolling stops on the last row.
     */
    @LKViewInject(R.id.tv_hasMsg)
    private TextView tvHasMsg;
    /**
     * Also suffixes two broadcast actions, and with "double" appended forms the conversation key
     * passed to MessageManager.
     */
    private String chatId; //聊天对象id
    private String chatNick; //聊天对象nick
    private String chatAvatar; //聊天对象avatar
    private ChatBroadcastReceiver chatReceiver;//聊天广播
    private ChatAdapter chatAdapter; //聊天适配器
    /**
     * Static, so it outlives this activity instance and a photo already previewed or sent is not
     * offered again when the screen reopens.
     */
    private static String lastImagePath = ""; //最新照片路径
    /**
     * Set by handler code 10021 before the camera starts, then read in onActivityResult to build
     * the captured file path.
     */
    private String photoName; //拍照文件名
    /**
     * Taken from storage when messages load and set to 0 once the user reaches the first unread
     * message.
     */
    private int unreadCount; //未读消息条数
    private IMObj jumpImObj; //点击分享消息
    /**
     * Zero when opened normally; a nonzero value makes initData send the shared object and makes
     * back open IMActivity.
     */
    private int jumpSource; //跳转页面(1、分享 2、名片)
    /**
     * Set by handler code 10028 just before openRedPacket; getData updates and stores this same
     * message when the grab reply arrives.
     */
    private EMMessage redPacketMessage; //红包消息
    /**
     * Server-side ids taken from each message's "messageId" attribute, buffered until onPause
     * writes them out.
     */
    private ArrayList<String> readMessageIds = new ArrayList<>(); //已读消息id(批量标记已读)
    private ArrayList<EMMessage> messageList = new ArrayList<>(); //消息集合
    /**
     * The first onScroll with visible rows marks everything from the top row to the end as read;
     * later scrolls handle only upward ranges.
     */
    private boolean isFirstScroll = true;//是否第一次滑动
    /**
     * Top row of the previous scroll, used to find the range newly revealed when scrolling up.
     */
    private int lastScrollIndex = 0; //上次滑动的index
    private boolean isKeyboardShown = false;//键盘是否开启

    /**
     * A bottom edge that rises by more than a third of the screen means the keyboard opened. For a
     * 1920px screen the threshold is 640; oldBottom 1800 to bottom 1000 gives 800, so the panel
     * height becomes 800. Zero bottoms from a first layout are skipped.
     */
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int screenHeight = LKCommonUtils.getScreenHeight(this) / 3;
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > screenHeight) {
            //键盘开启
            msgSendView.setPanelHeight(oldBottom - bottom);
            isKeyboardShown = true;
            // Code 10013 scrolls to the last row; arg1 stays 0 here, so no photo preview is shown.
            mHandler.sendEmptyMessage(10013);//滚动到底部

        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > screenHeight) {
            //键盘关闭
            isKeyboardShown = false;
        }
    }

    /**
     * Handles taps on the unread banner, the new-message banner and the back button.
     */
    @LKEvent({2131558673, 2131558618, 2131558617})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hasUnreadMsg:
                // With 50 messages and unreadCount 5 the list scrolls to position 45, the first
                // unread one. The check keeps the position non-negative when unreadCount exceeds
                // the list size.
                if (messageList.size() - unreadCount >= 0) {
                    lvChatList.smoothScrollToPosition(messageList.size() - unreadCount);
                }
                unreadCount = 0;
                if (tvHasUnreadMsg.getVisibility() != View.GONE) {
                    tvHasUnreadMsg.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    tvHasUnreadMsg.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_hasMsg:
                lvChatList.smoothScrollToPosition(chatAdapter.getCount() - 1);
                if (tvHasMsg.getVisibility() != View.GONE) {
                    tvHasMsg.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    tvHasMsg.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_back:
                // The first back press only closes the keyboard or panel; a press with everything
                // closed leaves the screen.
                if (isKeyboardShown || msgSendView.getHeight() > LKCommonUtils.dip2px(this, 55)) {
                    msgSendView.hideAllPanels();
                    isKeyboardShown = false;
                } else {
                    // When opened from a share or card the user returns to IMActivity with
                    // IS_SYSTEM_JUMP set; otherwise result code 10030 is handed to the caller.
                    if (jumpSource != 0) {
                        Intent intent = new Intent(this, IMActivity.class);
                        intent.putExtra("IS_SYSTEM_JUMP", true);
                        startActivity(intent);
                    } else {
                        setResult(10030);
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * 将新消息添加至列表
     *
     * @param newMessage
     */
    private void addMessage(EMMessage newMessage) {
        // Null is ignored; the list always scrolls to the end, which suits the user's own sent
        // messages.
        if (newMessage != null) {
            messageList.add(newMessage);
            refreshList(true);
        }
    }

    /**
     * 发送聊天图片
     *
     * @param imagePath
     * @param sendOrigin
     */
    private void sendImage(String imagePath, boolean sendOrigin, boolean isCamera) {
        // The pixel width and height are stored as strings on a type-3 IMObj; the sent message
        // comes back through mHandler as code 10010.
        int[] imageSize = ChatUtils.getImageSize(imagePath);
        IMObj imObj = new IMObj(chatId, chatAvatar, chatNick, "0", 3);
        imObj.imageWidth = imageSize[0] + "";
        imObj.imageHeight = imageSize[1] + "";
        MessageSender.getInstance().sendImage(imObj, imagePath, sendOrigin, mHandler);
    }

    /**
     * 有新的聊天消息
     *
     * @param isMoveToEnd
     * @param emMessage
     */
    private void addNewMessage(boolean isMoveToEnd, EMMessage emMessage) {
        if (emMessage != null) {
            //去重
            if (messageList.size() != 0 && messageList.get(messageList.size() - 1).getMsgId().equals(emMessage.getMsgId())) return;

            // Messages with messageType "2" are never marked read; a missing attribute counts as
            // "0".
            if (!"2".equals(emMessage.getStringAttribute("messageType", "0"))) {
                //更新消息为已读
                MessageManager.getInstance().markMessageRead(chatId + "double", emMessage.getMsgId());
            }
            messageList.add(emMessage);
            refreshList(isMoveToEnd);

            // When the user has scrolled up the list does not jump; the new-message banner appears
            // instead.
            if (!isMoveToEnd) {
                if (tvHasMsg.getVisibility() != View.VISIBLE) {
                    tvHasMsg.setVisibility(View.VISIBLE);
                    tvHasMsg.setAnimation(AnimationUtils.makeInAnimation(this, false));
                }
            }
        }
    }

    /**
     * list更新聊天列表
     *
     * @param isMoveToEnd 是否移动至底部
     */
    private void refreshList(boolean isMoveToEnd) {
        // Every refresh broadcasts BROADCAST_LASTCHAT_REFRESH, so receivers of that action can
        // update after any change to this list.
        Intent intent = new Intent("BROADCAST_LASTCHAT_REFRESH");
        sendBroadcast(intent);
        chatAdapter.notifyDataSetChanged();
        if (isMoveToEnd) {
            lvChatList.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * 打开红包
     */
    private void openRedPacket() {
        // An unread status "0" or no stored opened id means this packet was not opened from here
        // yet; otherwise the details of the stored packet are shown directly.
        String msgStatus = redPacketMessage.getStringAttribute("readStatus", "0");
        String opendRPId = redPacketMessage.getStringAttribute("opendRPId", "");
        if ("0".equals(msgStatus) || TextUtils.isEmpty(opendRPId)) {
            String redPacketId = redPacketMessage.getStringAttribute("redEnvID", "0");
            String redPacketFlag = redPacketMessage.getStringAttribute("redEnvType", "");
            // redEnvType "0" becomes flag "4" and "1" becomes "3"; any other value, including the
            // empty default, goes into the path unchanged. A type "1" packet builds
            // .../redEnvID/userId/3.
            if ("0".equals(redPacketFlag)) {
                redPacketFlag = "4";
            } else if ("1".equals(redPacketFlag)) {
                redPacketFlag = "3";
            }
            // A packet received from the other side is grabbed through the server; a packet this
            // user sent opens ReceiveRPActivity instead.
            if (redPacketMessage.direct() == EMMessage.Direct.RECEIVE) {
                String userId = LKPrefUtils.getString("USER_ID", "");
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                String path = ServerUrls.redpaketGrabForUserUrl + "/" + redPacketId + "/" + userId + "/" + redPacketFlag;
                String URL = path + "?token=" + token;
                // The reply arrives as a SplitRPObj in getData, which reads redPacketMessage, so
                // that field must stay unchanged until then.
                LKGetRequest.getData(mHandler, URL, SplitRPObj.class, true);
                LKLogUtils.e("抢个人红包的url:" + path);
            } else if (redPacketMessage.direct() == EMMessage.Direct.SEND) {
                Intent intent = new Intent(this, ReceiveRPActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketId);
                intent.putExtra("IS_RP_SEND", true);
                intent.putExtra("IS_RP_SINGLE", true);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, PPacketDeatilsActivity.class);
            intent.putExtra("REDPACKET_ID", opendRPId);
            intent.putExtra("REDPACKET_STATE", 1);
            startActivity(intent);
        }
    }

    /**
     * 从数据库获取最新消息
     */
    private void loadLocalMessages() {
        // The unread count is read before the messages are loaded, so the banner logic in onScroll
        // sees the stored count.
        unreadCount = MessageManager.getInstance().getUnreadCount(chatId + "double");//未读消息的数量
        ArrayList<EMMessage> localList = MessageManager.getInstance().loadMessages(chatId + "double", false);
        // The list is cleared and refilled in place rather than replaced; the field is never
        // reassigned, and the adapter was built with it.
        messageList.clear();
        messageList.addAll(0, localList);
        refreshList(true);
    }

    /**
     * 处理收到的分享消息(名片/红包)
     */
    private void fetchChatObj() {
        // Source 1 sends a red envelope and source 2 sends a card; any other value sends nothing.
        if (1 == jumpSource) {
            IMObj imObj = jumpImObj;
            MessageSender.getInstance().sendRedEnvelope(imObj, mHandler);//发送红包
        } else if (2 == jumpSource) {
            IMObj imObj = jumpImObj;
            MessageSender.getInstance().sendCard(imObj, mHandler);//发送名片
        }
    }

    /**
     * 加载历史消息
     */
    private void loadMoreHistory() {
        if (messageList != null && messageList.size() > 0) {
            // The oldest message now shown is the anchor, so each pull loads the page just before
            // it.
            ArrayList<EMMessage> moreMessages = MessageManager.getInstance().loadMoreMessages(chatId + "double", messageList.get(0).getMsgId());
            if (moreMessages.size() != 0) {
                messageList.addAll(0, moreMessages);
                chatAdapter.notifyDataSetChanged();
                // Selecting the count of prepended rows keeps the old top message in view. After
                // 20 older messages are added, the old first message sits at position 20.
                lvChatList.setSelection(moreMessages.size());
            } else {
                if (messageList.size() > 0) {
                    LKToastUtil.showToastLong(this, "无更多历史消息");
                } else {
                    LKToastUtil.showToastLong(this, "暂无历史消息");
                }
            }
        } else {
            LKToastUtil.showToastLong(this, "暂无历史消息");
        }
        // Every branch ends here, so the pull-to-refresh spinner always stops.
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * 注册广播接收器
     */
    private void registerChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Actions that end in chatId only reach the screen for that conversation.
        intentFilter.addAction("BROADCAST_MSG_HASNEW" + chatId);//有新消息
        intentFilter.addAction("BROADCAST_MSG_CLEAR");//清空聊天
        intentFilter.addAction("BROADCAST_PHOTOLIST");//拍照、相册回调
        intentFilter.addAction("BROADCAST_LOADLAST_SHAREMSG" + chatId);//新的分享消息
        intentFilter.addAction("BROADCAST_SYSTEM_REFRESH");//系统消息刷新数据
        chatReceiver = new ChatBroadcastReceiver();
        // Only senders holding BroadcastActions.PERMISSION can reach this receiver.
        registerReceiver(chatReceiver, intentFilter, BroadcastActions.PERMISSION, null);
    }

    /**
     * 聊天列表触摸事件监听
     */
    private void bindTouchListener() {
        // Touching the list closes panels and the preview; returning false lets the list still
        // scroll and handle clicks.
        lvChatList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                msgSendView.hideAllPanels();//背景还原
                if (llLastImage.getVisibility() == View.VISIBLE) {
                    llLastImage.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * 展示最新照片
     */
    private void showLastImage() {
        ArrayList<File> fileList = ChatUtils.getLatestImages();
        if (fileList.size() > 0) {
            File lastFile = fileList.get(0);
            // The preview appears only when the newest image on the device differs from the last
            // path shown or sent.
            if (!lastImagePath.equals(lastFile.getAbsolutePath())) {
                lastImagePath = lastFile.getAbsolutePath();
                //放大1/5
                int bigWidth = LKCommonUtils.getScreenWidth(this) / 5;
                int bigHeight = LKCommonUtils.getScreenHeight(this) / 5;
                ViewGroup.LayoutParams layoutParams = ivLastImage.getLayoutParams();
                layoutParams.width = bigWidth;
                layoutParams.height = bigHeight;
                ivLastImage.setLayoutParams(layoutParams);

                int width = LKCommonUtils.getScreenWidth(this) / 4;
                ViewGroup.LayoutParams linearParams = llLastImage.getLayoutParams();
                linearParams.width = width;
                llLastImage.setLayoutParams(linearParams);
                llLastImage.setVisibility(View.VISIBLE);
                LK.image().bind(ivLastImage, lastImagePath);
                // Tapping the preview sends the photo at original size and then hides the preview.
                llLastImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendImage(lastImagePath, true, false);
                        LKCommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                llLastImage.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
        // Codes posted to mHandler by the sender, adapter and input view: 10010 appends a sent
        // message, 10011 redraws, 10012 removes the row at arg2, 10013 scrolls to the end, 10020
        // sends a voice file, 10021 keeps the photo name, 10028 opens a red packet, 10029 buffers
        // a read id.
        switch (message.what) {
            case 10010:
                EMMessage emMessage = (EMMessage) message.obj;
                addMessage(emMessage);
                break;
            case 10011:
                chatAdapter.notifyDataSetChanged();
                break;
            case 10012:
                int msgIndex = message.arg2;
                // An out-of-range index removes nothing, but the list still refreshes without
                // jumping to the end.
                if (msgIndex < messageList.size()) {
                    messageList.remove(msgIndex);
                }
                refreshList(false);
                break;
            case 10013:
                lvChatList.setSelection(chatAdapter.getCount() - 1);
                // arg1 2 also offers the newest photo as a tap-to-send preview.
                if (message.arg1 == 2) {
                    showLastImage();
                }
                break;
            case 10020://发语音消息给服务器
                String path = (String) message.obj;
                // The voice length travels in arg2 and the file path in obj; type 2 marks a voice
                // IMObj.
                int length = message.arg2;
                IMObj msgObj = new IMObj(chatId, chatAvatar, chatNick, "0", 2);
                MessageSender.getInstance().sendVoice(msgObj, path, length, mHandler);
                break;
            case 10021:
                photoName = (String) message.obj;
                break;
            case 10028:
                redPacketMessage = (EMMessage) message.obj;
                openRedPacket();
                break;
            case 10029:
                String readAdId = (String) message.obj;
                if (!TextUtils.isEmpty(readAdId)) {
                    readMessageIds.add(readAdId);
                }
                break;
        }
    }

    @Override
    protected void getData(Message message) {
        super.getData(message);
        // Only red packet grab replies are handled here; the code value picks the screen to show.
        if (message.obj instanceof SplitRPObj) {
            SplitRPObj obj = (SplitRPObj) message.obj;
            if (obj.code == 200) {//返回正常
                SplitRPObj.SplitDatasObj datas = obj.data;
                // State 0 shows the open dialog and state 1 shows the details; after either, the
                // message is stamped opened and stored, so the next tap in openRedPacket skips the
                // request and goes to details.
                if (datas.redpaketDetail.state == 0) {
                    RedPacketDialog.getInstance().initDialog(this);
                    RedPacketDialog.getInstance().show(datas.redpaketDetail.redpaketId, datas.redpaketDetail.state, redPacketMessage);
                } else if (1 == datas.redpaketDetail.state) {
                    Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                    intent.putExtra("REDPACKET_ID", datas.redpaketDetail.redpaketId);
                    intent.putExtra("REDPACKET_STATE", datas.redpaketDetail.state);
                    startActivity(intent);
                }
                //拆到红包后，更新消息
                redPacketMessage.setAttribute("opendRPId", datas.redpaketDetail.redpaketId);
                redPacketMessage.setAttribute("readStatus", "1");//1表示已读
                MessageManager.getInstance().updateMessage(chatId + "double", redPacketMessage);
            } else if (obj.code == 10001) {

                // Codes 10001, 10003 and 400 all open the details screen for the packet id carried
                // in the message.
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMessage.getStringAttribute("redEnvID", ""));//弹出去红包信息
                startActivity(intent);

            } else if (obj.code == 10003) {
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMessage.getStringAttribute("redEnvID", ""));//弹出去红包信息
                startActivity(intent);
            } else if (obj.code == 400) {
                Intent intent = new Intent(this, PPacketDeatilsActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketMessage.getStringAttribute("redEnvID", ""));//弹出去红包信息
                startActivity(intent);
            } else if (obj.code == 10011) {//表示红包已经过期了
                // The message is written back to storage after the expired dialog is shown.
                RedPacketDialog.getInstance().initDatedDialog(this);
                RedPacketDialog.getInstance().showExpired(redPacketMessage);
                MessageManager.getInstance().updateMessage(chatId + "double", redPacketMessage);
            } else if (obj.code == 505) {//Token过期
                // A 505 reply shows the token error text and logs the IM account out.
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastShort(this, "请求服务器失败");
            }
        }
    }

    @Override
    protected void initData() {
        // Stored messages load first, so the message sent for a share or card is appended after
        // them when code 10010 returns.
        loadLocalMessages();
        fetchChatObj();
    }

    @Override
    protected void initView() {
        super.initView();
        //聊天页面布局监听
        llRootView.addOnLayoutChangeListener(this);
        msgSendView.addOnLayoutChangeListener(this);
        //下拉控件监听
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));
        //列表项滚动监听
        lvChatList.setOnScrollListener(this);
        //列表触摸监听
        bindTouchListener();

        // An IMOBJ extra takes precedence over the USER_ID, USER_NICK and USER_AVATAR extras for
        // the chat identity.
        jumpSource = getIntent().getIntExtra("JUMP_SOURCE", 0);//点击分享消息或者名片消息跳转至此
        jumpImObj = (IMObj) getIntent().getSerializableExtra("IMOBJ");
        if (jumpImObj != null) {//分享页面跳转至此页面的对象
            chatId = jumpImObj.imTag;
            chatNick = jumpImObj.nick;
            chatAvatar = jumpImObj.avatar;
        } else {
            chatId = getIntent().getStringExtra("USER_ID");
            chatNick = getIntent().getStringExtra("USER_NICK");
            chatAvatar = getIntent().getStringExtra("USER_AVATAR");
        }
        // The nickname is parsed for emoji codes; an empty nickname falls back to showing chatId.
        if (!TextUtils.isEmpty(chatNick)) {
            SpannableString smiledText = EmojiUtils.toSpannable(this, TextEmojiParser.getInstance(this).parse(chatNick));
            tvDescribeTitle.setText(smiledText);
        } else {
            tvDescribeTitle.setText(chatId);
        }
        tvDescribeTitle.setVisibility(View.VISIBLE);
        //广播接收器
        registerChatReceiver();
        //发送消息状态栏
        msgSendView.setChatInfo(chatId, chatAvatar, chatNick, mHandler, this, "0");
        //聊天列表
        chatAdapter = new ChatAdapter(messageList, this, mHandler, chatId, chatNick, chatAvatar);
        lvChatList.setAdapter(chatAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10022 is the camera result, whose file is named by the photoName kept from code
        // 10021; code 10025 returns a share object whose text description is sent.
        if (resultCode == RESULT_OK) {
            if (10022 == requestCode) {//拍照
                lastImagePath = PathUtil.getInstance().getImagePath() + "/" + photoName;
                sendImage(lastImagePath, true,true);
            } else if (10025 == requestCode) {//分享(名片/红包)
                IMObj shareObj = (IMObj) data.getSerializableExtra("IMOBJ");
                LKLogUtils.e(requestCode + "===返回===" + shareObj.toString());
                MessageSender.getInstance().sendRedEnvelopeDesc(shareObj, mHandler);//发送文字描述消息
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if registration got far enough to create it.
        VoicePlayer.getInstance().release();//语音
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning before super means this press only closes the keyboard or panel and the
            // screen stays open.
            if (isKeyboardShown || msgSendView.getHeight() > LKCommonUtils.dip2px(this, 55)) {
                //键盘已显示或者打开表情或者图片等
                msgSendView.hideAllPanels();//背景还原
                isKeyboardShown = false;
                return false;
            } else {
                if (jumpSource != 0) {
                    Intent intent = new Intent(this, IMActivity.class);
                    intent.putExtra("IS_SYSTEM_JUMP", true);
                    startActivity(intent);
                    finish();
                } else {
                    setResult(10030);
                    finish();
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see its extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //退出或者切换到后台的时候批量标记此时能够看到的消息
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < readMessageIds.size(); i++) {
                    ReadStateDao.getInstance().addAdId(SystemChatActivity.this, readMessageIds.get(i));
                }
                readMessageIds.clear();
            }
        }).start();
        // Sent through the application context so the refresh broadcast goes out as the screen
        // pauses or closes.
        Intent intent = new Intent("BROADCAST_LASTCHAT_REFRESH");
        RedPacketApplication.getContext().sendBroadcast(intent);
    }


    @Override
    public void onRefresh() {
        loadMoreHistory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10030:
                // A grant result other than 0 (PERMISSION_GRANTED) means the camera or microphone
                // request was denied.
                if (grantResults[0] != 0) {
                    LKToastUtil.showToastLong(this, "没有拍照权限");
                }
                break;
            case 10031:
                if (grantResults[0] != 0) {
                    LKToastUtil.showToastLong(this, "没有录音权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Read tracking runs first on every scroll. On the first scroll with rows, if 12 are unread
     * and 8 fit on screen, the banner reads "↑ 4条新消息"; otherwise the count resets.
     */
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        collectUnreadMessages(firstVisibleItem, visibleItemCount, totalItemCount);
        if (visibleItemCount > 0 && isFirstScroll) {
            isFirstScroll = false;
            if (unreadCount > visibleItemCount) {
                if (tvHasUnreadMsg.getVisibility() != View.VISIBLE) {
                    tvHasUnreadMsg.setText("↑ " + (unreadCount - visibleItemCount) + "条新消息");
                    if (tvHasUnreadMsg.getVisibility() != View.VISIBLE) {
                        tvHasUnreadMsg.setVisibility(View.VISIBLE);
                        tvHasUnreadMsg.setAnimation(AnimationUtils.makeInAnimation(this, false));
                    }
                }
            } else {
                unreadCount = 0;
                if (tvHasUnreadMsg.getVisibility() != View.GONE) {
                    tvHasUnreadMsg.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    tvHasUnreadMsg.setVisibility(View.GONE);
                }
            }
        } else if (totalItemCount >= unreadCount) {
            // The banner hides once the first unread row reaches the top: with 50 rows and 12
            // unread that is row 38.
            if (firstVisibleItem == totalItemCount - unreadCount) {
                unreadCount = 0;
                if (tvHasUnreadMsg.getVisibility() != View.GONE) {
                    tvHasUnreadMsg.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                    tvHasUnreadMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE; resting on the last row means the new messages were seen.
        if (scrollState == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && tvHasMsg.getVisibility() != View.GONE) {
            tvHasMsg.setAnimation(AnimationUtils.makeOutAnimation(this, true));
            tvHasMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the list also close panels and the preview.
        msgSendView.hideAllPanels();//背景还原
        if (llLastImage.getVisibility() == View.VISIBLE) {
            llLastImage.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
    }

    /**
     * 收集未读取
     */
    private void collectUnreadMessages(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first pass marks from the top visible row to the end of the list. Later passes act
        // only on upward scrolls: from lastScrollIndex 30 to a top row of 25, rows 25 through 30
        // are marked.
        if (messageList != null) {
            if (visibleItemCount > 0 && firstVisibleItem < messageList.size()) {
                if (isFirstScroll) {
                    lastScrollIndex = firstVisibleItem;
                    for (int i = firstVisibleItem; i < messageList.size(); i++) {
                        EMMessage emMessage = messageList.get(i);
                        String msgType = emMessage.getStringAttribute("messageType", "0");
                        // Type "2" messages are never marked read; types "7" and "8" are marked
                        // but their ids are not buffered.
                        if (emMessage.isUnread() && !"2".equals(msgType)) {
                            MessageManager.getInstance().markMessageRead(chatId + "double", emMessage.getMsgId());
                            if (!"7".equals(msgType) && !"8".equals(msgType)) {
                                String readAId = emMessage.getStringAttribute("messageId", "");
                                if (!TextUtils.isEmpty(readAId)) {
                                    readMessageIds.add(readAId);
                                }
                            }
                        }
                    }
                } else {
                    if (lastScrollIndex > firstVisibleItem && lastScrollIndex < messageList.size()) {
                        for (int i = firstVisibleItem; i <= lastScrollIndex; i++) {
                            EMMessage emMessage = messageList.get(i);
                            String msgType = emMessage.getStringAttribute("messageType", "0");
                            if (emMessage.isUnread() && !"2".equals(msgType)) {
                                MessageManager.getInstance().markMessageRead(chatId + "double", emMessage.getMsgId());
                                // On later passes type "9" is also left out of the buffered ids.
                                if (!"7".equals(msgType) && !"8".equals(msgType) && !"9".equals(msgType)) {
                                    String readAId = emMessage.getStringAttribute("messageId", "");
                                    if (!TextUtils.isEmpty(readAId)) {
                                        readMessageIds.add(readAId);
                                    }
                                }
                            }
                        }
                    }
                    // Updated on every later scroll, including downward ones, so each upward range
                    // starts from the latest top row.
                    lastScrollIndex = firstVisibleItem;
                }
            }
        }

    }

    /**
     * 广播接收器
     */
    class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bottom position is checked before adding, so the list follows new messages only
            // if the user was already at the end.
            if (("BROADCAST_MSG_HASNEW" + chatId).equals(intent.getAction())) {//有新消息
                boolean isBottom = ChatUtils.isListAtBottom(lvChatList);
                EMMessage emMessage = intent.getParcelableExtra("MSG_HASNEW");
                addNewMessage(isBottom, emMessage);
            } else if ("BROADCAST_MSG_CLEAR".equals(intent.getAction())) {//清空聊天
                messageList.clear();
                refreshList(true);
            } else if ("BROADCAST_PHOTOLIST".equals(intent.getAction())) {//图片
                // Every selected photo is sent with the same original-size choice.
                boolean isSendBig = intent.getBooleanExtra("ISSENDBIG", false);
                ArrayList<String> photoList = intent.getStringArrayListExtra("CURRENT_PHOTOLIST");
                if (photoList != null && photoList.size() > 0) {
                    for (String path : photoList) {
                        sendImage(path, isSendBig,false);
                    }
                }
            } else if (("BROADCAST_LOADLAST_SHAREMSG" + chatId).equals(intent.getAction())) {
                boolean sendMsgStatus = intent.getBooleanExtra("SENDMSG_STATUS", false);

                // A true status only redraws the list; otherwise the shared message in the extra
                // is appended.
                if (sendMsgStatus) {
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    EMMessage emShareMessage = intent.getParcelableExtra("EMMESSAGE_SHAREMSG");
                    addMessage(emShareMessage);
                }

            } else if ("BROADCAST_SYSTEM_REFRESH".equals(intent.getAction())) {
                // A system refresh reloads the conversation from storage and resets the unread
                // count.
                loadLocalMessages();
            }
        }
    }
}
