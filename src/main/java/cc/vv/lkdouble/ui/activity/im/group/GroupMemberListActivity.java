/*
 * Shows the group members passed in the launch intent, and the JUMP_DES mode decides what a tap
 * does: open member details, pick a new group owner, or multi-select members to remove. initView
 * filters the passed list by mode and sets the title, and initData builds the adapter, which shows
 * selection marks only in remove mode. Item taps either update the selection and the save button
 * or open a confirm dialog. Confirming posts a request tagged with what 10018, and dataUpdating
 * handles its status. After a successful transfer it sends a member-join command to the group, and
 * after any success it calls exit(2).
 */
package cc.vv.lkdouble.ui.activity.im.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.ui.adapter.MemberListAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 群成员资料界面
 */
@LKContentView(R.layout.activity_chatmemberlist)
public class GroupMemberListActivity extends WhiteSBBaseActivity implements View.OnClickListener {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;//标题

    @LKViewInject(R.id.tv_save)
    private TextView saveButton;

    @LKViewInject(R.id.lv_memberList)
    private ListView listView;//群成员列表

    private MemberListAdapter adapter;
    /**
     * These values are the ones callers pass as JUMP_DES.
     */
    private final int MODE_NORMAL = 0;//正常模式
    private final int MODE_TRANSFER = 1;//转让模式
    private final int MODE_REMOVE = 2;// 移除模式

    private ArrayList<DoubleUserObjInfo> members = new ArrayList<>();
    /**
     * In remove mode, selectedMembers holds the same objects as members whose selectTag is 2,
     * while unselected candidates carry 1; the two fields are kept in step in onMemberItemClick.
     */
    private ArrayList<DoubleUserObjInfo> selectedMembers = new ArrayList<>();

    private String groupId;
    private String groupNick;
    private String groupAvatar;

    private int mode = MODE_NORMAL;//模式
    /**
     * Both are set by showTransferDialog; transferUserId is sent with the request and
     * transferTarget is read again on success to build the join command.
     */
    private String transferUserId;
    private DoubleUserObjInfo transferTarget;

    /**
     * Holds whichever confirm dialog is currently shown, so onClick can dismiss it for either
     * mode.
     */
    private Dialog confirmDialog;

    @Override
    protected void initView() {
        super.initView();

        ArrayList<DoubleUserObjInfo> mMembers = getIntent().getParcelableArrayListExtra("GROUP_MEMBER");

        mode = getIntent().getIntExtra("JUMP_DES", MODE_NORMAL);
        // In the transfer and remove modes, the current user is left out of the list so they
        // cannot choose themselves.
        String myId = LKPrefUtils.getString("USER_ID", "");

        members.clear();
        switch (mode) {
            case MODE_NORMAL:
                titleView.setText("群组成员");
                titleView.setVisibility(View.VISIBLE);
                members.addAll(mMembers);
                break;
            case MODE_TRANSFER:
                titleView.setText("选择成员");
                titleView.setVisibility(View.VISIBLE);

                groupId = getIntent().getStringExtra("GROUP_ID");
                groupNick = getIntent().getStringExtra("GROUP_NICK");
                groupAvatar = getIntent().getStringExtra("GROUP_AVATAR");


                for (int i = 0; i < mMembers.size(); i++) {
                    DoubleUserObjInfo mUser = mMembers.get(i);
                    if (!(mUser.uid).equals(myId)) {
                        members.add(mUser);
                    }
                }
                break;
            case MODE_REMOVE:
                titleView.setText("移除群成员");
                titleView.setVisibility(View.VISIBLE);

                groupId = getIntent().getStringExtra("GROUP_ID");
                for (int i = 0; i < mMembers.size(); i++) {
                    DoubleUserObjInfo mUser = mMembers.get(i);
                    if (!(mUser.uid).equals(myId)) {
                        // Every candidate starts unselected, whatever selectTag value it arrived
                        // with.
                        mUser.selectTag = 1;
                        members.add(mUser);
                    }
                }

                // With no selection, the button starts greyed out, for example "(0/5)确定" for five
                // other members; only this mode makes the save button visible.
                refreshSaveButton();
                break;
        }
    }

    /**
     * Intentionally empty: requests here carry what 10018 and are handled in dataUpdating instead.
     */
    @Override
    protected void getData(Message msg) {
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            // 10018 tags the requests built in onClick; the server status is read from arg2.
            case 10018:
                switch (msg.arg2) {
                    case 200://请求成功
                        if (MODE_REMOVE == mode) {
                            LKToastUtil.showToastLong(GroupMemberListActivity.this, "移除群成员成功");
                        } else if (MODE_TRANSFER == mode) {
                            LKToastUtil.showToastLong(GroupMemberListActivity.this, "权限转让成功");

                            // After a transfer, a join command naming the new owner is broadcast
                            // into the group.
                            String joinCmd = GroupCmdBuilder.getInstance().buildMemberJoinCmd(groupId, groupNick, groupAvatar, transferTarget.uid, transferTarget.nickname);
                            MessageSender.getInstance().sendCmd(groupId, true, joinCmd);
                        }
                        // The same exit(2) call runs after success in either mode.
                        RedPacketApplication.getInstance().exit(2);
                        break;
                    case 500://服务器请求失败
                        LKToastUtil.showToastLong(GroupMemberListActivity.this, "服务器请求失败");
                        break;
                    case 505:
                        LKToastUtil.showToastShort(GroupMemberListActivity.this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default://数据请求失败
                        LKToastUtil.showToastLong(GroupMemberListActivity.this, "数据请求失败");
                        break;
                }

                break;
        }
    }

    @Override
    protected void initData() {
        // The mode must already have been set by initView; true makes the adapter render the
        // selection marks.
        if (MODE_REMOVE == mode) {
            adapter = new MemberListAdapter(members, GroupMemberListActivity.this, true);
        } else {
            adapter = new MemberListAdapter(members, GroupMemberListActivity.this, false);
        }
        listView.setAdapter(adapter);
    }

    @LKEvent({R.id.ll_back, R.id.tv_save})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_save:
                // The label shows how many members are picked; the confirm dialog asks before
                // anything is sent.
                showRemoveDialog();
                break;
        }
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_memberList)
    private void onMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoubleUserObjInfo mUser = members.get(position);
        switch (mode) {
            case MODE_NORMAL:
                //	进入详情界面
                Intent intent = new Intent(GroupMemberListActivity.this, UserDetailsActivity.class);
                intent.putExtra("USER_ID", mUser.uid);
                startActivity(intent);
                break;
            case MODE_TRANSFER:
                // The title changes as soon as the dialog opens and stays changed even if the user
                // cancels.
                titleView.setText("权限转让");
                showTransferDialog(mUser);
                break;
            case MODE_REMOVE:
                switch (mUser.selectTag) {
                    case 1:
                        // A member can be selected only while more than 2 listed members would
                        // remain unselected. With 4 listed: the first pick leaves 4-0=4, so it is
                        // allowed; the second leaves 4-1=3, also allowed; a third sees 4-2=2 and
                        // is refused with a toast.
                        if ((members.size() - selectedMembers.size()) > 2) {
                            mUser.selectTag = 2;
                            selectedMembers.add(mUser);
                        } else {
                            LKToastUtil.showToastLong(GroupMemberListActivity.this, "群成员不得少于2人");
                        }
                        break;
                    case 2:
                        mUser.selectTag = 1;
                        selectedMembers.remove(mUser);
                        break;
                }
                // Redraws the check marks and updates the count on the save button.
                adapter.notifyDataSetChanged();
                refreshSaveButton();
                break;
        }
    }

    private void showTransferDialog(DoubleUserObjInfo mUser) {
        transferTarget = mUser;
        View dialogView = LayoutInflater.from(GroupMemberListActivity.this).inflate(R.layout.dialog_group_transfer, null);
        TextView desView = (TextView) dialogView.findViewById(R.id.tv_des);
        TextView okButton = (TextView) dialogView.findViewById(R.id.tv_confirm);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancel);
        desView.setText("确定将群主转让给" + mUser.nickname + "吗？");
        transferUserId = mUser.uid;

        // Both dialogs inflate the same layout, so the shared tv_confirm and tv_cancel ids let
        // this activity's onClick serve both.
        confirmDialog = LKDialogUtils.getDialogOutSide(GroupMemberListActivity.this, dialogView, 0, 0, true);
        confirmDialog.show();

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void showRemoveDialog() {
        View dialogView = LayoutInflater.from(GroupMemberListActivity.this).inflate(R.layout.dialog_group_transfer, null);
        TextView desView = (TextView) dialogView.findViewById(R.id.tv_des);
        TextView okButton = (TextView) dialogView.findViewById(R.id.tv_confirm);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancel);
        desView.setText("确定将所选成员移除本群吗？");

        confirmDialog = LKDialogUtils.getDialogOutSide(GroupMemberListActivity.this, dialogView, 0, 0, true);
        confirmDialog.show();

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The dialog is dismissed before the request is posted; the mode decides which
                // endpoint and parameters are used.
                confirmDialog.dismiss();

                String token = LKPrefUtils.getString("USER_TOKEN", "");
                Message msg = new Message();
                msg.what = 10018;
                HashMap<String, Object> map = new HashMap<>();

                switch (mode) {
                    case MODE_TRANSFER:
                        map.put("groupId", groupId);
                        map.put("token", token);
                        map.put("transferId", transferUserId);
                        // Passing msg makes the response come back with what 10018, so
                        // dataUpdating can recognise it.
                        LKPostRequest.getData(mHandler, ServerUrls.imTransferGroupUrl, map, msg, true);
                        break;
                    case MODE_REMOVE:
                        // Ids are joined with commas and the trailing one is cut off, so ids a and
                        // b give "a,b," and then "a,b". The local members string shadows the
                        // members field.
                        StringBuilder builder = new StringBuilder();
                        Iterator<DoubleUserObjInfo> iterator = selectedMembers.iterator();
                        while (iterator.hasNext()) {
                            builder.append(iterator.next().uid + ",");
                        }
                        String members = builder.toString().substring(0, builder.toString().length() - 1);

                        map.put("token", token);
                        map.put("groupId", groupId);
                        map.put("userIds", members);
                        LKPostRequest.getData(mHandler, ServerUrls.imDeleteGroupUserUrl, map, msg, true);
                        break;
                }
                break;
            case R.id.tv_cancel:
                confirmDialog.dismiss();
                break;
        }
    }

    /**
     * true shows dark text and makes the button clickable; false greys it out and makes it
     * unclickable.
     */
    private void updateSaveButtonState(boolean state) {
        if (state) {
            saveButton.setTextColor(getResources().getColor(R.color.color_434343));
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.color_A1A1A1));
        }
        saveButton.setClickable(state);
    }

    private void refreshSaveButton() {
        saveButton.setVisibility(View.VISIBLE);
        // The button is enabled only when at least one member is selected.
        if (selectedMembers.size() == 0) {
            updateSaveButtonState(false);
        } else {
            updateSaveButtonState(true);
        }
        // The label shows selected over listed, for example "(2/5)确定".
        saveButton.setText("(" + selectedMembers.size() + "/" + members.size() + ")确定");
    }

    @Override
    protected void requestFail(Message msg) {
        // No extra handling; failures are left to the base class.
        super.requestFail(msg);
    }

}
