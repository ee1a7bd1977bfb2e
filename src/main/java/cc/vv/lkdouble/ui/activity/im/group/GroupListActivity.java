/*
 * Lists the user's groups from the server and either opens a group chat or, when launched for
 * sharing, confirms and shares a red packet or a contact card into the chosen group. initView
 * reads the launch extras, registers a permission-protected broadcast receiver and binds an
 * adapter over the shared groups list. initData posts the list request with the stored token and
 * user id, and getData refills the list when a DoubleGroupListObj arrives. The receiver removes or
 * edits entries in that same list as group events arrive. Every change ends in refreshEmptyState,
 * and the receiver is unregistered in onDestroy.
 */
package cc.vv.lkdouble.ui.activity.im.group;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleGroupListObj;
import cc.vv.lkdouble.bean.im.DoubleGroupObjInfo;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.global.BroadcastActions;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.ui.adapter.GroupListAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 群组界面
 */
@LKContentView(R.layout.activity_grouplist)
public class GroupListActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;//标题

    @LKViewInject(R.id.lv_groupList)
    private ListView listView;//群组列表

    @LKViewInject(R.id.ll_noData)
    private LinearLayout emptyView;

    private GroupListAdapter adapter;
    /**
     * The single list instance shared by the adapter and the receiver; after any change,
     * refreshEmptyState must run so the ListView redraws.
     */
    private ArrayList<DoubleGroupObjInfo> groups = new ArrayList<>();

    private GroupBroadcastReceiver receiver;
    /**
     * 0 opens the group chat on item click, 1 shares a red packet and 2 shares a contact card; any
     * other nonzero value still shows the share dialog, but confirming it only dismisses it.
     */
    private int jumpSource;

    private String cardUserId;
    private String cardNick;
    private String cardAvatar;

    private String redPacketId;
    private String redPacketMoney;
    private String redPacketDesc;
    private String redPacketLogo;

    /**
     * Each branch scans groups for the first entry whose groupId equals the GROUP_ID extra, acts
     * on it and returns at once. When no group matches, the broadcast changes nothing.
     */
    private class GroupBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("BROADCAST_GROUP_DELETE".equals(intent.getAction())) {//群解散
                String cmdGroupId = intent.getStringExtra("GROUP_ID");
                DoubleGroupObjInfo mGroup;
                for (int i = 0; i < groups.size(); i++) {
                    mGroup = groups.get(i);
                    if (mGroup.groupId.equals(cmdGroupId)) {
                        LKLogUtils.e("群被解散===" + mGroup.groupName);
                        // The dialog is shown before the entry is removed; its OK button finishes
                        // the whole activity.
                        showKickedDialog(mGroup.groupName, true);
                        // Removing by object inside the index loop is harmless here because the
                        // method returns immediately afterwards.
                        groups.remove(mGroup);
                        refreshEmptyState();
                        return;
                    }
                }
            } else if ("BROADCAST_GROUP_REMOVE".equals(intent.getAction())) {//用户被移出群组
                String cmdGroupId = intent.getStringExtra("GROUP_ID");
                DoubleGroupObjInfo mGroup;
                for (int i = 0; i < groups.size(); i++) {
                    mGroup = groups.get(i);
                    if (mGroup.groupId.equals(cmdGroupId)) {
                        LKLogUtils.e("用户被移出群组===" + mGroup.groupName);
                        showKickedDialog(mGroup.groupName, false);
                        groups.remove(mGroup);
                        refreshEmptyState();
                        return;
                    }
                }
            } else if ("BROADCAST_GROUPLIST_REFRESH".equals(intent.getAction())) {//刷新群列表
                String cmdGroupId = intent.getStringExtra("GROUP_ID");
                DoubleGroupObjInfo mGroup;
                for (int i = 0; i < groups.size(); i++) {
                    mGroup = groups.get(i);
                    if (mGroup.groupId.equals(cmdGroupId)) {
                        LKLogUtils.e("群被解散或者退出===" + mGroup.groupName);
                        groups.remove(mGroup);
                        // In this branch no dialog is shown, so the group just disappears, and the
                        // redraw is posted through runOnUIThread.
                        LKCommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshEmptyState();
                            }
                        });
                        return;
                    }
                }
            } else if ("BROADCAST_GROUPINFO_UPSUCCESS".equals(intent.getAction())) {//群资料已修改
                String groupNick = intent.getStringExtra("GROUP_NICK");
                String groupId = intent.getStringExtra("GROUP_ID");
                String groupAvatar = intent.getStringExtra("GROUP_AVATAR");

                DoubleGroupObjInfo mGroup;
                for (int i = 0; i < groups.size(); i++) {
                    mGroup = groups.get(i);
                    if (mGroup.groupId.equals(groupId)) {
                        // An empty or missing extra keeps the old value, so a broadcast can update
                        // only the name or only the avatar.
                        if (!TextUtils.isEmpty(groupNick))
                            mGroup.groupName = groupNick;//群名称
                        if (!TextUtils.isEmpty(groupAvatar))
                            mGroup.groupAvatar = groupAvatar;//群头像
                        refreshEmptyState();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        titleView.setText("群组");
        titleView.setVisibility(View.VISIBLE);

        registerReceivers();

        // The default of 0 means a plain launch without extras opens chats rather than sharing.
        jumpSource = getIntent().getIntExtra("JUMP_SOURCE", 0);
        // The red-packet extras are read only when jumpSource is 1, and the card extras below only
        // when it is 2.
        redPacketId = getIntent().getStringExtra("REDPACKET_ID");
        redPacketMoney = getIntent().getStringExtra("REDPACKET_MONEY");
        redPacketDesc = getIntent().getStringExtra("REDPACKET_ADDES");
        redPacketLogo = getIntent().getStringExtra("REDPACKET_ADLOG");

        cardUserId = getIntent().getStringExtra("IM_CARD_ID");
        cardNick = getIntent().getStringExtra("IM_CARD_NICK");
        cardAvatar = getIntent().getStringExtra("IM_CARD_AVATAR");

        // The adapter keeps this same groups list, so later edits to the list show up after
        // notifyDataSetChanged.
        adapter = new GroupListAdapter(groups, GroupListActivity.this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        if (msg.obj instanceof DoubleGroupListObj) {
            DoubleGroupListObj obj = (DoubleGroupListObj) msg.obj;
            // On 200 the whole list is replaced, and null data leaves it empty, which shows the
            // no-data view. On 505 the token is rejected, so a toast is shown and the IM account
            // logs out.
            switch (obj.code) {
                case 200://请求成功
                    groups.clear();
                    ArrayList<DoubleGroupObjInfo> data = obj.data;
                    if (data != null) {
                        groups.addAll(data);
                    }
                    refreshEmptyState();
                    break;
                case 500://服务器请求失败
                    LKToastUtil.showToastLong(GroupListActivity.this, "服务器请求失败");
                    break;
                case 505:
                    LKToastUtil.showToastShort(GroupListActivity.this, getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                    break;
                default://数据请求失败
                    LKToastUtil.showToastLong(GroupListActivity.this, "数据请求失败");
                    break;
            }
        }
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
    }

    @Override
    protected void initData() {
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String userId = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        // The request is routed through mHandler; the parsed DoubleGroupListObj is what getData
        // matches on.
        LKPostRequest.getData(mHandler, ServerUrls.imGroupsListUrl, map, DoubleGroupListObj.class, true);
    }

    @LKEvent(value = {R.id.ll_back})
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_groupList)
    private void onGroupItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes groups directly, so the list view must not add header rows.
        DoubleGroupObjInfo mGroup = groups.get(position);
        if (this.jumpSource == 0) {//正常编辑状态
            Intent intent = new Intent(GroupListActivity.this, GroupChatActivity.class);
            intent.putExtra("GROUP_ID", mGroup.groupId);
            intent.putExtra("GROUP_NICK", mGroup.groupName);
            intent.putExtra("GROUP_AVATAR", mGroup.groupAvatar);
            // JUMP_SOURCE 3 tells GroupChatActivity that it was opened from the group list.
            intent.putExtra("JUMP_SOURCE", 3);//跳转表识符
            startActivity(intent);
        } else {
            showShareDialog(mGroup);
        }
    }

    private void showShareDialog(DoubleGroupObjInfo mGroup) {
        View dialogView = LayoutInflater.from(GroupListActivity.this).inflate(R.layout.dialog_share_option, null);
        TextView nickView = (TextView) dialogView.findViewById(R.id.tv_nick);
        nickView.setText(mGroup.groupName);
        View cancelButton = dialogView.findViewById(R.id.tv_cancel);
        View okButton = dialogView.findViewById(R.id.tv_send);
        // The dialog is referenced inside both anonymous listeners below, which is why each button
        // can dismiss it.
        Dialog dialog = LKDialogUtils.getDialogOutSide(GroupListActivity.this, dialogView, 0, 0, true);
        //	取消分享
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //	确认分享
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The share title embeds the amount as returned by MoneyUtils.formatMoney. exit(2)
                // on the application runs before shareRedEnvelope, which receives this activity as
                // its context.
                if (1 == jumpSource) {//分享红包
                    IMObj obj = new IMObj(mGroup.groupId, mGroup.groupAvatar, mGroup.groupName, "1", 4);
                    obj.redEnvID = redPacketId;//红包id
                    obj.redEnvTitle = "我已经抢到" + MoneyUtils.formatMoney(redPacketMoney) + "元啦，快来看看你的手气吧!";
                    obj.redEnvDesc = redPacketDesc;
                    obj.redEnvLogo = redPacketLogo;
                    RedPacketApplication.getInstance().exit(2);
                    MessageSender.getInstance().shareRedEnvelope(obj, GroupListActivity.this);
                } else if (2 == jumpSource) {//分享名片
                    //	跳转至聊天页面
                    Intent intent = new Intent(GroupListActivity.this, GroupChatActivity.class);
                    intent.putExtra("JUMP_SOURCE", jumpSource);
                    IMObj obj = new IMObj(mGroup.groupId, mGroup.groupAvatar, mGroup.groupName, "1", 5);
                    obj.cardUserID = cardUserId;
                    obj.cardNick = cardNick;
                    obj.cardHeadAvatar = cardAvatar;
                    intent.putExtra("IMOBJ", obj);
                    GroupListActivity.this.startActivity(intent);
                    RedPacketApplication.getInstance().exit(3);
                }
            }
        });
        dialog.show();
    }

    /**
     * The userNick parameter receives a group name from the receiver. isDeleted selects between
     * the dissolved-group text and the removed-from-group text.
     */
    private void showKickedDialog(String userNick, boolean isDeleted) {
        View dialogView = LayoutInflater.from(GroupListActivity.this).inflate(R.layout.dialog_groupdelete_option, null);
        TextView desText = (TextView) dialogView.findViewById(R.id.tv_clearDes);
        View okButton = dialogView.findViewById(R.id.tv_ok);
        if (isDeleted) {
            desText.setText(userNick + " " + "已被管理员解散!");
        } else {
            desText.setText("你已被管理员移出 " + userNick);
        }

        Dialog dialog = LKDialogUtils.getDialog(GroupListActivity.this, dialogView, 0, 0, true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing the dialog also closes the list, so the user does not stay on a list
                // that held the lost group.
                GroupListActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * 	关闭Activity时销毁广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView has registered the
        // receiver.
        if (receiver != null) unregisterReceiver(receiver);
    }

    /**
     * 注册各种接收器
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_GROUP_DELETE");//群解散
        filter.addAction("BROADCAST_GROUP_REMOVE");//用户被移出群
        filter.addAction("BROADCAST_GROUPLIST_REFRESH");//群组列表刷新
        filter.addAction("BROADCAST_GROUPINFO_UPSUCCESS");//群资料修改成功
        receiver = new GroupBroadcastReceiver();
        // Only senders holding BroadcastActions.PERMISSION can reach this receiver; with a null
        // scheduler, onReceive runs on the main thread.
        registerReceiver(receiver, filter, BroadcastActions.PERMISSION, null);
    }

    /**
     * 刷新View
     */
    private void refreshEmptyState() {
        adapter.notifyDataSetChanged();
        if (groups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the no-data view but keeps its layout space.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
