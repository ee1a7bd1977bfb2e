package cc.vv.lkdouble.ui.activity.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.dao.ReadStateDao;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.listener.SearchViewListener;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.SearchUserActivity;
import cc.vv.lkdouble.ui.fragment.im.ChatListFragment;
import cc.vv.lkdouble.ui.fragment.im.CircleListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * IM主界面，有2个table,分别显示聊天记录和联系人
 */
@LKContentView(R.layout.activity_im)
public class IMActivity extends WhiteSBBaseActivity implements
        View.OnClickListener,SearchViewListener {
    private IMActivity.ChatBroadcastReceiver broadcastReceiver;

    // 内容区域
    @LKViewInject(R.id.tv_messageList)
    private TextView messageListTab;
    @LKViewInject(R.id.tv_circleList)
    private TextView circleListTab;
    @LKViewInject(R.id.tv_notify)
    private TextView notifyDot;

    private FragmentManager fragmentManager;
    private ChatListFragment chatListFragment;

    private CircleListFragment circleListFragment;

    //弹出
    private Dialog moreDialog;

    private boolean searchViewOpen = false;

    /**
     * 控件id
     */
    @LKEvent({R.id.ll_back, R.id.ll_linkFail, R.id.tv_messageList,
            R.id.tv_circleList,R.id.ll_moreOption})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:// 返回按钮
                // An open search view is closed first instead of leaving the screen.
                if (searchViewOpen) {
                    circleListFragment.closeSearchView();
                } else {
                    // When opened from a notification, going back leads to RedPacketActivity and
                    // passes the flag on.
                    if(getIntent().getBooleanExtra("NOTIFIER_JUMP",false)){
                        Intent intent = new Intent(IMActivity.this, RedPacketActivity.class);
                        intent.putExtra("NOTIFIER_JUMP",true);
                        startActivity(intent);
                        finish();
                    }else{
                        IMActivity.this.finish();
                    }
                }
                break;
            case R.id.ll_linkFail:// 连接失败的状态
                // Retries the IM login, then opens the system settings so the network can be
                // checked.
                ImAccountHelper.getInstance().loginIm();
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            // 聊天记录
            case R.id.tv_messageList:
                switchTab(0);
                break;
            // 联系人
            case R.id.tv_circleList:
                // Opening the contacts tab hides the dot but leaves the stored flag unchanged, so
                // updateNotifyDot can show it again.
                notifyDot.setVisibility(View.INVISIBLE);
                switchTab(1);
                break;
            case R.id.ll_moreOption:
                showMoreDialog();
                break;
        }
    }


    /**
     * 切换显示的Fragment
     *
     * @param position 要显示的Fragment的索引
     */
    private void switchTab(int position) {
        // Tab styling is updated before the fragment swap; positions other than 0 and 1 change
        // nothing.
        updateTabStyle(position);

        switch (position) {
            case 0:// 聊天记录
                FragmentTransaction transaction0 = fragmentManager
                        .beginTransaction();
                transaction0.show(chatListFragment);
                transaction0.hide(circleListFragment);
                transaction0.commit();
                // Marks the shown fragment as visible to the user after the transaction.
                chatListFragment.setUserVisibleHint(true);
                break;

            case 1:// 联系人
                FragmentTransaction transaction1 = fragmentManager
                        .beginTransaction();
                transaction1.show(circleListFragment);
                transaction1.hide(chatListFragment);
                transaction1.commit();
                circleListFragment.setUserVisibleHint(true);
                break;

        }
    }

    /**
     * Builds a new bottom dialog on each call and keeps it in moreDialog, which onClick dismisses.
     */
    private void showMoreDialog(){
        View itemView= LayoutInflater.from(this).inflate(R.layout.dialog_im_more,null);
        TextView addFriendText= (TextView) itemView.findViewById(R.id.tv_addFriend);
        TextView sendGroupChatText= (TextView) itemView.findViewById(R.id.tv_sendGroupChat);
        TextView cancelText= (TextView) itemView.findViewById(R.id.tv_cancel);
        moreDialog= LKDialogUtils.getBottomDialog(this, itemView, R.style.UserDetailsDialogStyle);
        moreDialog.show();
        // Item clicks are routed to this activity's onClick.
        addFriendText.setOnClickListener(this);
        sendGroupChatText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    private void updateTabStyle(int position) {
        switch (position) {
            case 0:
                messageListTab.setSelected(true);
                messageListTab.setTextColor(getResources().getColor(
                        R.color.color_FFFFFF));
                circleListTab.setSelected(false);
                circleListTab.setTextColor(getResources().getColor(
                        R.color.color_494949));
                break;
            case 1:
                circleListTab.setSelected(true);
                circleListTab.setTextColor(getResources().getColor(
                        R.color.color_FFFFFF));
                messageListTab.setSelected(false);
                messageListTab.setTextColor(getResources().getColor(
                        R.color.color_494949));
                break;
        }
    }

    /**
     * The red dot follows the stored NOTIFY_USER_REQUESTADD flag, which defaults to false when
     * absent.
     */
    private void updateNotifyDot() {
        boolean isNotify = LKPrefUtils.getBoolean("NOTIFY_USER_REQUESTADD", false);
        if (isNotify) {
            notifyDot.setVisibility(View.VISIBLE);
        } else {
            notifyDot.setVisibility(View.INVISIBLE);
        }
    }


    class ChatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("BROADCAST_LASTCHAT_REFRESH".equals(intent.getAction())) {
                // Each branch skips the fragment call when that fragment is null.
                if (chatListFragment != null) {

                    // Tells other listeners there is a new message before the chat list reloads.
                    sendBroadcast(new Intent("IM_HAS_NEWMSG"));
                    //更新最近消息
                    chatListFragment.readChatListData();
                }
            } else if ("BROADCAST_LINKSTATUS_CHANGE".equals(intent.getAction())) {
                if (chatListFragment != null) {

                    chatListFragment.initLinkStatus();

                }
            } else if ("BROADCAST_LASTCIRCLE_REFRESH".equals(intent.getAction())) {
                if (circleListFragment != null) {

                    circleListFragment.requestData(false);
                }
            } else if ("BROADCAST_GROUPINFO_UPSUCCESS".equals(intent.getAction())) {
                if (chatListFragment != null) {
                    String groupName = intent.getStringExtra("GROUP_NICK");
                    String groupId = intent.getStringExtra("GROUP_ID");
                    String groupAvatar = intent.getStringExtra("GROUP_AVATAR");
                    chatListFragment.updateGroup(groupId, groupName, groupAvatar);
                }
            } else if ("BROADCAST_USER_REQUESTADD".equals(intent.getAction())) {
                // The dot is shown for every add request. The fragment receives the stored flag,
                // which may differ from what the dot shows.
                notifyDot.setVisibility(View.VISIBLE);
                if(circleListFragment != null){
                    boolean isNotify = LKPrefUtils.getBoolean("NOTIFY_USER_REQUESTADD", false);
                    circleListFragment.addUserNotify(isNotify);
                }
            } else if("BROADCAST_CLEAT_NOTIFY".equals(intent.getAction())){
                notifyDot.setVisibility(View.INVISIBLE);
            }

        }

    }

    private void registerChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_LASTCHAT_REFRESH");
        intentFilter.addAction("BROADCAST_LINKSTATUS_CHANGE");
        intentFilter.addAction("BROADCAST_LASTCIRCLE_REFRESH");
        intentFilter.addAction("BROADCAST_GROUPINFO_UPSUCCESS");
        intentFilter.addAction("BROADCAST_USER_REQUESTADD");
        intentFilter.addAction("BROADCAST_CLEAT_NOTIFY");


        broadcastReceiver = new IMActivity.ChatBroadcastReceiver();
        registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            // Reply to the read-state upload started in uploadUnreadMessageIds; msg.arg2 carries
            // the result code.
            case 10032://提交是否读过消息的统计的返回
                switch (msg.arg2) {
                    case 200:
                        // On success the submitted ids are recorded as counted.
                        ReadStateDao.getInstance().countReadAds(this, unreadMessageIds);
                        LKLogUtils.e("统计提交成功===");
                        break;
                    case 505:
                        // 505 means the login token has expired. The ids are put back as unread
                        // before logging out, so a later upload can send them again.
                        ReadStateDao.getInstance().markAdsUnread(this, unreadMessageIds);//登录过期，需要退出,失败的需要重新记录未统计信息
                        LKToastUtil.showToastShort(IMActivity.this, getResources().getString(R.string.string_token_error));

                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        ReadStateDao.getInstance().markAdsUnread(this, unreadMessageIds);//失败的需要重新记录未统计信息
                        break;
                }

                // Cleared on every result code so the next upload can start. requestFail clears it
                // for transport failures.
                uploading = false;
                break;
            default:
                break;
        }
    }


    @Override
    protected void getData(Message msg) {
        super.getData(msg);
    }

    @Override
    protected void initData() {
        // A system jump uploads here as well as in initView. The uploading flag turns the second
        // call into a no-op while the first is pending.
        if (getIntent().getBooleanExtra("IS_SYSTEM_JUMP", false)) {
            uploadUnreadMessageIds();
        }

    }


    @Override
    protected void initView() {
        super.initView();
        if (getIntent().getBooleanExtra("JUMP_SOURCE", false)) {
            overridePendingTransition(R.anim.anim_in_right, R.anim.anim_out_left);
        } else {
            overridePendingTransition(R.anim.anim_in_left, R.anim.anim_out_right);
        }

        // Both codes must equal 10030 for a returning screen to trigger a fresh upload.
        uploadUnreadMessageIds();
        // The receiver is unregistered in onDestroy; the null check there covers the case where
        // registration never ran.
        registerChatReceiver();

        fragmentManager = getSupportFragmentManager();
        chatListFragment = (ChatListFragment) fragmentManager
                .findFragmentById(R.id.ft_messageList);

        circleListFragment = (CircleListFragment) fragmentManager
                .findFragmentById(R.id.ft_CircleList);

        // Registers this activity as the SearchViewListener, so searchViewOpen follows the
        // fragment's search view. Back handling depends on that state.
        circleListFragment.initIMMainInter(this);


        // Opening from packet details starts on the contacts tab; every other entry starts on the
        // chat list.
        if ("PACKETDETAILS_INTO_CIRCLE".equals(getIntent().getStringExtra("SOURCE_INTO_CIRCLE"))) {
            switchTab(1);
        } else {
            switchTab(0);
        }


        updateNotifyDot();

    }

    private boolean uploading = false;
    private ArrayList<String> unreadMessageIds;

    /**
     * Sends the locally stored unread message ids to the server as one comma-joined string. The
     * uploading flag lets only one request run at a time. It is cleared in dataUpdating (case
     * 10032), in requestFail, or at once when there are no ids to send, so a second call while a
     * request is pending does nothing.
     */
    private void uploadUnreadMessageIds() {
        if (!uploading) {
            uploading = true;
            // The result handlers reuse this field to mark the same ids as counted or unread, so
            // it must not be reassigned while a request is in flight.
            unreadMessageIds = ReadStateDao.getInstance().getUnreadAdIds(this);
            StringBuilder builder = new StringBuilder();
            if (unreadMessageIds != null && unreadMessageIds.size() > 0) {
                for (String id : unreadMessageIds) {
                    builder.append(id + ",");
                }
            }
            String ids = builder.toString();
            if (!TextUtils.isEmpty(ids)) {
                // Drops the trailing comma the loop leaves, so "a,b," becomes "a,b".
                String submitIds = ids.substring(0, builder.toString().length() - 1);
                LKLogUtils.e("需要提交的消息id=====" + submitIds);
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", LKPrefUtils.getString("USER_ID", ""));
                map.put("messageId", submitIds);
                map.put("token",token);
                Message message = new Message();
                // This what code must match the 10032 case in dataUpdating, which clears the
                // uploading flag.
                message.what = 10032;
                LKPostRequest.getData(mHandler, ServerUrls.messageUpdateReadStateUrl,
                        map, message , false);
            } else {
                uploading = false;
            }
        }

    }

    //设置获取活动返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 10030 to trigger a re-upload.
        if(requestCode==10030&&resultCode==10030){
            uploadUnreadMessageIds();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                // Each item closes the dialog that showMoreDialog created.
                moreDialog.dismiss();
                break;
            case R.id.tv_addFriend:
                moreDialog.dismiss();
                startActivity(new Intent(this, SearchUserActivity.class));
                break;
            case R.id.tv_sendGroupChat:
                moreDialog.dismiss();
                Intent intent=new Intent(this, MemberSelectActivity.class);
                if(circleListFragment!=null){
                    ArrayList<DoubleUserObjInfo> userObjInfoArrayList= circleListFragment.getUserData();
                    // The contact list is attached only when it is non-empty, so
                    // MemberSelectActivity may receive no CIRCLELISTDATA extra.
                    if (userObjInfoArrayList != null && userObjInfoArrayList.size() > 0) {
                        intent.putParcelableArrayListExtra("CIRCLELISTDATA",userObjInfoArrayList);
                    }
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later reads of NOTIFIER_JUMP in back handling see the
        // newest launch extras.
        setIntent(intent);
        switchTab(0);
    }

    /**
     * 失败回调
     *
     * @param msg
     */
    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        // Same recovery as a non-200 reply: the ids go back to unread and the uploading flag is
        // released.
        ReadStateDao.getInstance().markAdsUnread(this, unreadMessageIds);//失败的需要重新记录未统计信息
        uploading = false;
    }

    @Override
    public void searchViewState(boolean isOpen) {
        this.searchViewOpen = isOpen;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With the search view open, back is consumed and only closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchViewOpen) {
                circleListFragment.closeSearchView();
                return true;
            } else {
                // From a notification, RedPacketActivity is started and this activity finishes.
                // The key still goes on to super afterwards.
                if(getIntent().getBooleanExtra("NOTIFIER_JUMP",false)){
                    Intent intent = new Intent(IMActivity.this, RedPacketActivity.class);
                    intent.putExtra("NOTIFIER_JUMP",true);
                    startActivity(intent);
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断点击之前是否有焦点，若有就隐藏键盘
        if (IMActivity.this.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) IMActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(IMActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }


}
