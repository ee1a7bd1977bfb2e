/*
 * Shows and edits the settings of one group chat, starting from a group id passed in the launching
 * intent. initData posts a detail request, and getData fills groupInfo, members and the permission
 * level from the reply before refreshMemberList and refreshSettings build the screen. Switch rows
 * report through isOpen and write local preferences. Row clicks open other screens or dialogs.
 * Replies to the avatar save and to leaving the group return to dataUpdating by their message
 * codes. A broadcast receiver, registered in initView and unregistered in onDestroy, picks up
 * changes made on other screens, including a newly picked avatar image, which starts the upload
 * chain.
 */
package cc.vv.lkdouble.ui.activity.im.group;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.ImgUpdateObj;
import cc.vv.lkdouble.bean.im.DoubleGroupObj;
import cc.vv.lkdouble.bean.im.DoubleGroupObjInfo;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.dao.ChatSettings;
import cc.vv.lkdouble.dao.ConversationManager;
import cc.vv.lkdouble.dao.DeleteGroupDao;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.dao.MessageNotifyManager;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.lib.chat.VoicePlayer;
import cc.vv.lkdouble.listener.OpenStateListener;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.ui.adapter.GroupMemberAdapter;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.ui.view.NoScrollGridView;
import cc.vv.lkdouble.ui.view.PhotoPicker;

import java.io.File;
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
 * 群聊设置
 */
@LKContentView(R.layout.activity_groupchatset)
public class GroupChatSetActivity extends WhiteSBBaseActivity implements OpenStateListener {

    /**
     * Option rows and buttons bound to layout ids through LKViewInject; their clicks arrive in
     * onSettingClick, and the switch rows report through isOpen.
     */
    @LKViewInject(R.id.imsov_setGroupHead)
    private IMSetOptionView groupHeadView;
    @LKViewInject(R.id.imsov_soundOff)
    private IMSetOptionView soundOffView;
    @LKViewInject(R.id.imsov_imUp)
    private IMSetOptionView stickTopView;
    @LKViewInject(R.id.imsov_userNick)
    private IMSetOptionView userNickView;
    @LKViewInject(R.id.imsov_showMemberNick)
    private IMSetOptionView showMemberNickView;
    @LKViewInject(R.id.imsov_permissionToTransfer)
    private IMSetOptionView transferPermissionView;
    @LKViewInject(R.id.imsov_complain)
    private IMSetOptionView complainView;
    @LKViewInject(R.id.imsov_clear)
    private IMSetOptionView clearHistoryView;
    @LKViewInject(R.id.tv_exitGroup)
    private TextView exitGroupView;

    /**
     * Read from the GROUP_ID intent extra in initView. It keys the detail request, the complaint
     * page, the avatar command and the cleanup after a 400 reply.
     */
    private String groupId;
    private GroupMemberAdapter memberAdapter;
    /**
     * Stays null until the first detail reply with code 200 and non-null data. Most click handlers
     * and isOpen dereference it directly.
     */
    private DoubleGroupObjInfo groupInfo;
    /**
     * Created anew each time the avatar dialog opens, and onActivityResult hands picker results to
     * that latest instance.
     */
    private PhotoPicker photoPicker;
    private GroupChatSetReceiver receiver;
    /**
     * Filled from the file-upload reply in getData, then sent by uploadGroupAvatar and reused in
     * the 10026 success branch to build the group command and broadcast.
     */
    private String avatarUrl;

    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitleView;
    @LKViewInject(R.id.ll_rootView)
    private LinearLayout rootView;
    @LKViewInject(R.id.nsgv_chatMember)
    private NoScrollGridView memberGridView; //群成员部分
    @LKViewInject(R.id.imsov_groupMember)
    private IMSetOptionView groupMemberView;
    @LKViewInject(R.id.imsov_setGroupNick)
    private IMSetOptionView setGroupNickView;

    /**
     * Sentinel uids for the extra add and remove tiles appended to the grid, so onMemberItemClick
     * can tell them from real members.
     */
    private final String addMemberTag = "ADDMEMBER";
    private final String removeMemberTag = "REMOVEMEMBER";

    //群成员列表
    private ArrayList<DoubleUserObjInfo> members = new ArrayList<>();
    /**
     * visibleMembers is the grid adapter's backing list, a reordered and possibly trimmed view of
     * members plus the sentinel tiles. It holds the same member objects as members, not copies.
     */
    private ArrayList<DoubleUserObjInfo> visibleMembers = new ArrayList<>(); //展现用群成员列表
    /**
     * Level taken from the detail reply: 2 marks the group owner, 0 hides the admin rows, and any
     * other value shows them.
     */
    private int groupPermission = 0; //权限等级

    /**
     * Dispatches every settings-row click by view id. Most branches only build an intent from
     * groupInfo or members and start another screen.
     */
    @LKEvent({R.id.imsov_groupMember, R.id.imsov_setGroupNick, R.id.imsov_setGroupHead, R.id.imsov_userNick,
            R.id.imsov_permissionToTransfer, R.id.imsov_complain, R.id.imsov_clear,
            R.id.tv_exitGroup, R.id.ll_back})
    private void onSettingClick(View view) {
        switch (view.getId()) {
            case R.id.imsov_groupMember: //群成员列表
                Intent memberIntent = new Intent(this, GroupMemberListActivity.class);
                memberIntent.putParcelableArrayListExtra("GROUP_MEMBER", members);
                // JUMP_DES tells GroupMemberListActivity which mode to open in: 0 is the plain
                // list here, 1 is permission transfer and 2 is member removal.
                memberIntent.putExtra("JUMP_DES", 0);
                startActivity(memberIntent);
                break;
            case R.id.imsov_setGroupNick: // 修改群昵称
                Intent groupNickIntent = new Intent(this, RenameActivity.class);
                // RenameActivity receives JUMP_DES 0 for the group name and 1, below, for the
                // user's own nickname in the group.
                groupNickIntent.putExtra("GROUP_NICK", groupInfo.groupName);
                groupNickIntent.putExtra("GROUP_ID", groupInfo.groupId);
                groupNickIntent.putExtra("GROUP_AVATAR", groupInfo.groupAvatar);
                groupNickIntent.putExtra("JUMP_DES", 0);
                startActivity(groupNickIntent);
                break;
            case R.id.imsov_setGroupHead: // 修改群头像
                showAvatarDialog();
                break;
            case R.id.imsov_userNick: // 我在本群的昵称
                Intent userNickIntent = new Intent(this, RenameActivity.class);
                userNickIntent.putExtra("USER_NICK", groupInfo.groupUserName);
                userNickIntent.putExtra("GROUP_ID", groupInfo.groupId);
                userNickIntent.putExtra("JUMP_DES", 1);
                startActivity(userNickIntent);
                break;
            case R.id.imsov_permissionToTransfer: // 群主管理员权限转让
                Intent grantIntent = new Intent(this, GroupMemberListActivity.class);
                grantIntent.putExtra("GROUP_ID", groupInfo.groupId);
                grantIntent.putExtra("GROUP_NICK", groupInfo.groupName);
                grantIntent.putExtra("GROUP_AVATAR", groupInfo.groupAvatar);
                grantIntent.putParcelableArrayListExtra("GROUP_MEMBER", members);
                grantIntent.putExtra("JUMP_DES", 1);
                startActivity(grantIntent);
                break;
            case R.id.imsov_complain: // 投诉
                Intent complainIntent = new Intent(this, WebViewActivity.class);
                complainIntent.putExtra("H5_TITLE", "投诉");
                complainIntent.putExtra("H5_URL", ServerUrls.h5ReportUrl);
                // The complaint page gets the group id in the USER_ID slot, with
                // COMPLAIN_IS_PERSON false marking the target as a group.
                complainIntent.putExtra("USER_ID", groupId);
                complainIntent.putExtra("COMPLAIN_IS_PERSON", false);
                startActivity(complainIntent);
                break;
            case R.id.imsov_clear: // 清空聊天记录
                showClearHistoryDialog();
                break;
            case R.id.tv_exitGroup: // 退群
                showExitGroupDialog();
                break;
            case R.id.ll_back: // 后退
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the tapped cell in visibleMembers, so positions include the trailing sentinel
     * tiles, and branches on the sentinel uid before treating the cell as a user.
     */
    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.nsgv_chatMember)
    private void onMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DoubleUserObjInfo des = visibleMembers.get(position);
        if (addMemberTag.equals(des.uid)) { //点击加号，添加成员
            Intent addIntent = new Intent(this, MemberSelectActivity.class);
            addIntent.putParcelableArrayListExtra("GROUP_MEMBER", members);
            addIntent.putExtra("GROUP_ID", groupInfo.groupId);
            addIntent.putExtra("GROUP_NICK", groupInfo.groupName);
            addIntent.putExtra("GROUP_AVATAR", groupInfo.groupAvatar);
            // Remaining capacity against a 200-member ceiling. For example, with 185 members the
            // picker is told 15 more may be added.
            addIntent.putExtra("GROUP_MAXMEMBER_NUM", 200 - members.size());
            startActivity(addIntent);
        } else if (removeMemberTag.equals(des.uid)) { //点击减号，删除群成员
            Intent removeIntent = new Intent(this, GroupMemberListActivity.class);
            removeIntent.putExtra("GROUP_ID", groupInfo.groupId);
            removeIntent.putParcelableArrayListExtra("GROUP_MEMBER", members);
            removeIntent.putExtra("JUMP_DES", 2);
            startActivity(removeIntent);
        } else {
            Intent userDetailsIntent = new Intent(this, UserDetailsActivity.class);
            userDetailsIntent.putExtra("USER_ID", des.uid);
            startActivity(userDetailsIntent);
        }
    }

    /**
     * Rebuilds visibleMembers with the member whose uid matches the given owner uid first, appends
     * the add tile and, for the owner only, the remove tile, then refreshes the grid and the
     * setting rows.
     */
    private void refreshMemberList(String uid) {
        visibleMembers.clear();
        // Above 38 members only a slice is shown. The owner is added first, then whoever of the
        // first 37 entries is not the owner. With 50 members and the owner at index 40 that gives
        // 38 people; with the owner at index 5 it gives 37.
        if (members.size() > 38) {
            for (int i = 0; i < members.size(); i++) {
                DoubleUserObjInfo curMember = members.get(i);
                if (curMember.uid.equals(uid)) {  //群主
                    visibleMembers.add(curMember);
                    break;
                }
            }
            // The slice always scans indexes 0 to 36 of members, so entries from index 37 on never
            // appear unless one of them is the owner.
            for (int i = 0; i < 37; i++) {
                DoubleUserObjInfo curMember = members.get(i);
                if (!curMember.uid.equals(uid)) {
                    visibleMembers.add(curMember);
                }
            }
        } else {
            for (int i = 0; i < members.size(); i++) {
                DoubleUserObjInfo curMember = members.get(i);
                if (curMember.uid.equals(uid)) { //群主
                    // At 38 or fewer every member is shown, and inserting the owner at index 0
                    // moves them ahead of anyone already added.
                    visibleMembers.add(0, curMember);
                } else {
                    visibleMembers.add(curMember);
                }
            }
        }

        // The add tile is appended for every permission level. The remove tile is appended only
        // when groupPermission is 2.
        visibleMembers.add(new DoubleUserObjInfo(addMemberTag));
        if (2 == groupPermission) { //只有群主能删除群成员
            visibleMembers.add(new DoubleUserObjInfo(removeMemberTag));
        }
        // The adapter was built over visibleMembers itself, so a change notification is enough to
        // redraw the grid.
        memberAdapter.notifyDataSetChanged();

        // Called here so the rows are filled only after groupInfo and groupPermission have been
        // set by getData.
        refreshSettings();
    }

    /**
     * Fills every option row from groupInfo, local notification settings and preferences. The
     * numbers 0, 1 and 2 passed to setOption come back as optionType in isOpen.
     */
    private void refreshSettings() {
        //群成员
        groupMemberView.setIMJumpInfo("全部群成员(" + groupInfo.groupCount + ")");
        groupMemberView.setLineVisible(false);

        //权限转让，群名称修改
        if (groupPermission == 0) {
            // An ordinary member, level 0, does not see the group name, group avatar or permission
            // transfer rows.
            setGroupNickView.setVisibility(View.GONE);
            groupHeadView.setVisibility(View.GONE);
            transferPermissionView.setVisibility(View.GONE);
        } else {
            setGroupNickView.setJumpAndValue("修改群昵称", groupInfo.groupName);
            groupHeadView.setIMJumpInfo("修改群头像");
            groupHeadView.setLineVisible(false);
            transferPermissionView.setIMJumpInfo("群主管理员权限转让");
            transferPermissionView.setLineVisible(false);
        }

        //消息免打扰
        boolean notifyOff = MessageNotifyManager.getInstance().isNoDisturb(this, groupInfo.groupId);
        // Switch state is read from MessageNotifyManager each time rather than kept in this
        // activity.
        soundOffView.setOption("消息免打扰", 0, this, notifyOff);

        //置顶聊天
        int stickState = LKPrefUtils.getInt(PrefKeys.topStatusPrefix + groupInfo.groupId, 0);
        // The pinned flag is stored per group under PrefKeys.topStatusPrefix plus the group id,
        // with 1 meaning pinned. Only the values 0 and 1 set the switch here.
        if (stickState == 0) {
            stickTopView.setOption("置顶聊天", 1, this, false);
        } else if (1 == stickState) {
            stickTopView.setOption("置顶聊天", 1, this, true);
        }
        stickTopView.setLineVisible(false);

        //我在本群的昵称
        userNickView.setJumpAndValue("我在本群昵称", groupInfo.groupUserName);

        //显示群成员昵称
        boolean isMemberNickVisible = !ChatSettings.getInstance().isMemberNickHidden(this, groupInfo.groupId);
        // Stored as a hidden flag, so the switch shows the negation: not hidden means the switch
        // is on.
        showMemberNickView.setOption("显示群成员昵称", 2, this, isMemberNickVisible);

        complainView.setIMJumpInfo("投诉");
        clearHistoryView.setDescribe("清空聊天记录");
        clearHistoryView.setLineVisible(false);
        // Reveals the root layout once the rows hold data from the detail reply.
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * 保存群头像
     */
    private void uploadGroupAvatar() {
        // Posts the new avatar URL for the group with message code 10026, which dataUpdating
        // matches to report the outcome.
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("groupId", groupInfo.groupId);
        hashMap.put("token", token);
        hashMap.put("avatarAddress", avatarUrl);
        LKLogUtils.e("上传的图像======" + avatarUrl);
        Message msg = new Message();
        // This code must stay equal to the 10026 case in dataUpdating, or the reply is silently
        // dropped by its default branch.
        msg.what = 10026;
        LKPostRequest.getData(mHandler, ServerUrls.imUpdateGroupAvatarUrl, hashMap, msg, true);
    }

    //设置群选项中的群退出Dialog
    private void showExitGroupDialog() {
        // Confirmation dialog whose text and endpoint depend on whether the user owns the group
        // (level 2).
        final View clearView = LayoutInflater.from(this).inflate(R.layout.dialog_clear_option, null);
        TextView desView = (TextView) clearView.findViewById(R.id.tv_clearDes);
        if (2 == groupPermission) {
            desView.setText("确定解散该群吗?");
        } else {
            desView.setText("确定退出该群吗?");
        }
        // The dialog is built before the listeners so the OK and cancel handlers can capture it
        // and dismiss it.
        final Dialog clearDialog = LKDialogUtils.getDialogOutSide(this, clearView, 0, 0, true);
        clearView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
            }
        });
        clearView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
                String userId = LKPrefUtils.getString("USER_ID", "");
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("token", token);
                dataMap.put("groupId", groupInfo.groupId);
                // The owner dissolves the group through imDeleteGroupUrl without a userId.
                // Everyone else leaves through imDeleteGroupUserSingleUrl with their own USER_ID
                // added.
                if (2 == groupPermission) { //群主
                    Message msg = new Message();
                    msg.what = 10019;
                    LKPostRequest.getData(mHandler, ServerUrls.imDeleteGroupUrl, dataMap, msg, true);
                } else {
                    // Both branches use message code 10019, so dataUpdating runs the same local
                    // cleanup whether the group was dissolved or just left.
                    dataMap.put("userId", userId);
                    Message msg = new Message();
                    msg.what = 10019;
                    LKPostRequest.getData(mHandler, ServerUrls.imDeleteGroupUserSingleUrl, dataMap, msg, true);
                }
            }
        });

        clearDialog.show();
    }

    //设置群选项中的“清空聊天记录”按钮Dialog
    private void showClearHistoryDialog() {
        // Reuses the same dialog layout as the exit dialog, with its own message text.
        final View clearView = LayoutInflater.from(this).inflate(R.layout.dialog_clear_option, null);
        TextView desView = (TextView) clearView.findViewById(R.id.tv_clearDes);
        desView.setText("确定删除群的聊天记录吗?");
        final Dialog clearDialog = LKDialogUtils.getDialogOutSide(this, clearView, 0, 0, true);
        clearView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
            }
        });
        clearView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
                // Clearing is local only; no server request is made.
                MessageManager.getInstance().clearMessages(groupInfo.groupId); //清空消息
                // BROADCAST_MSG_CLEAR is sent 1500 ms after clearing, through mHandler, so it goes
                // out even though the dialog is already dismissed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("BROADCAST_MSG_CLEAR"));
                    }
                }, 1500);
            }
        });

        clearDialog.show();
    }

    //更改头像Dialog
    private void showAvatarDialog() {
        // A new picker replaces any previous one, so a result arriving later goes to the instance
        // from the latest dialog.
        photoPicker = new PhotoPicker(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_avatar, null);
        TextView imgLibsView = (TextView) dialogView.findViewById(R.id.tv_imgLibs);
        TextView cameraView = (TextView) dialogView.findViewById(R.id.tv_camera);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final Dialog avatarDialog = LKDialogUtils.getDialog(this, dialogView, 0, 0, true);

        imgLibsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPicker.openGallery();
                avatarDialog.dismiss();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime camera permission applies only from API 23 on. Older versions open the
                // camera directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(GroupChatSetActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When permission is missing, only the request is made with code 10022.
                        // The dialog stays open and the camera does not open on this tap.
                        ActivityCompat.requestPermissions(GroupChatSetActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 10022);
                    } else {
                        photoPicker.openCamera();
                        avatarDialog.dismiss();
                    }
                } else {
                    photoPicker.openCamera();
                    avatarDialog.dismiss();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
            }
        });

        avatarDialog.show();
    }

    //注册广播接收器
    private void registerBroadcastReceiver() {
        // Three actions are handled: a picked avatar image, a group name or avatar change, and the
        // user's own nickname change.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_IMAGE_UPSUCCESS");
        intentFilter.addAction("BROADCAST_GROUPINFO_UPSUCCESS");
        intentFilter.addAction("BROADCAST_GROUPUSERNICK_UPSUCCESS");
        receiver = new GroupChatSetReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Inner receiver, so it reads and updates the activity's groupInfo, views and visibleMembers
     * directly.
     */
    class GroupChatSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("BROADCAST_IMAGE_UPSUCCESS".equals(intent.getAction())) { //头像更新成功
                    // Uploads the image from the fixed cache path, sending the token both as a
                    // form field and in the query string. The reply comes back to getData as an
                    // ImgUpdateObj.
                    File imageFile = new File(AppConfig.IMAGE_CACHE_DIR, AppConfig.DOUBLE_IMAGE_FILE_NAME);
                    String token = LKPrefUtils.getString("USER_TOKEN", "");
                    HashMap<String, Object> uploadData = new HashMap<>();
                    uploadData.put("appId", AppConfig.PUSH_APP_KEY);
                    uploadData.put("file", imageFile);
                    uploadData.put("token", token);
                    LKPostRequest.getData(mHandler,
                            ServerUrls.fileUploadUrl + "?token=" + token,
                            uploadData, ImgUpdateObj.class, true);
                } else if ("BROADCAST_GROUPINFO_UPSUCCESS".equals(intent.getAction())) {
                    // Only the group name is read from this broadcast, and the 10026 success
                    // branch below sends this same action. That reply therefore loops back here
                    // with the unchanged name, and its GROUP_AVATAR extra is ignored.
                    String newName = intent.getStringExtra("GROUP_NICK");
                    groupInfo.groupName = newName;
                    setGroupNickView.setJumpAndValue("修改群昵称", newName);
                } else if ("BROADCAST_GROUPUSERNICK_UPSUCCESS".equals(intent.getAction())) { //群内昵称发生变化
                    String newNick = intent.getStringExtra("USER_NICK");
                    groupInfo.groupUserName = newNick;
                    userNickView.setJumpAndValue("我在本群昵称", newNick);
                    String userId = LKPrefUtils.getString("USER_ID", "");
                    // Because visibleMembers holds the same objects as members, renaming the first
                    // entry whose uid matches the stored USER_ID updates both lists. A user
                    // outside the shown slice gets no update.
                    for (int i = 0; i < visibleMembers.size(); i++) {
                        DoubleUserObjInfo curUserInfo = visibleMembers.get(i);
                        if (curUserInfo.uid.equals(userId)) {
                            curUserInfo.nickname = newNick;
                            memberAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void dataUpdating(Message msg) {
        // Handles replies routed by msg.what, and reads the result status from msg.arg2.
        super.dataUpdating(msg);
        switch (msg.what) {
            // Reply to uploadGroupAvatar. On 200 it tells group members through an IM command and
            // tells other screens through a broadcast.
            case 10026: //上传群组头像
                switch (msg.arg2) {
                    case 200:
                        //更新群组信息
                        String message = GroupCmdBuilder.getInstance().buildJoinCmd(groupId, groupInfo.groupName, avatarUrl);
                        // The group command carries the current name together with the new
                        // avatarUrl, so receivers get both values at once.
                        MessageSender.getInstance().sendCmd(groupId, true, message);
                        // Other screens learn the new avatar from this broadcast. This activity's
                        // own receiver also gets it and refreshes the group name row.
                        Intent avatarUpIntent = new Intent("BROADCAST_GROUPINFO_UPSUCCESS");
                        avatarUpIntent.putExtra("GROUP_ID", groupId);
                        avatarUpIntent.putExtra("GROUP_AVATAR", avatarUrl);
                        avatarUpIntent.putExtra("GROUP_NICK", groupInfo.groupName);
                        sendBroadcast(avatarUpIntent);
                        break;
                    case 500:
                        LKToastUtil.showToastLong(GroupChatSetActivity.this, "服务器请求失败");
                        break;
                    // 505 is handled as a token error in every reply handler here: it shows a
                    // toast and logs the IM account out.
                    case 505:
                        LKToastUtil.showToastShort(GroupChatSetActivity.this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        LKToastUtil.showToastLong(GroupChatSetActivity.this, "数据请求失败");
                        break;
                }
                break;
            // Reply to either exit request from showExitGroupDialog.
            case 10019: //群主解散，群成员退出
                switch (msg.arg2) {
                    case 200:
                        if (2 == groupPermission) {
                        }
                        // The group is recorded in DeleteGroupDao before its local member rows and
                        // conversation are removed.
                        DeleteGroupDao.getInstance().insertGroup(this, groupInfo.groupId);
                        GroupUserDao.getInstance().deleteGroupUsers(this, groupInfo.groupId);
                        ConversationManager.getInstance().deleteConversation(groupInfo.groupId, true);

                        // After 500 ms the refresh broadcasts go out, then RedPacketApplication
                        // exit(2) runs. The broadcasts come first in the same runnable, so
                        // listeners are notified before it runs.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //刷新消息列表
                                sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                                Intent groupDeleteIntent = new Intent("BROADCAST_GROUPLIST_REFRESH");
                                groupDeleteIntent.putExtra("GROUP_ID", groupInfo.groupId);
                                sendBroadcast(groupDeleteIntent);
                                RedPacketApplication.getInstance().exit(2);
                            }
                        }, 500);
                        break;
                    case 500:
                        LKToastUtil.showToastLong(GroupChatSetActivity.this, "服务器请求失败");
                        break;
                    case 505:
                        LKToastUtil.showToastShort(GroupChatSetActivity.this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        LKToastUtil.showToastLong(GroupChatSetActivity.this, "数据请求失败");
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // Dispatches on the reply object's class: a DoubleGroupObj is the group detail reply, an
        // ImgUpdateObj is the file-upload reply.
        if (msg.obj instanceof DoubleGroupObj) { //获取数据
            DoubleGroupObj infoData = (DoubleGroupObj) msg.obj;
            switch (infoData.code) {
                case 200:
                    groupInfo = infoData.data;
                    // With null data nothing is filled in, and the screen is left as it was before
                    // the reply.
                    if (groupInfo != null) {
                        groupPermission = groupInfo.groupsPermission;
                        if (2 == groupPermission) { //群主
                            exitGroupView.setText("解散群组");
                        } else {
                            exitGroupView.setText("退出群组");
                        }
                        ArrayList<DoubleUserObjInfo> userInfos = groupInfo.userInfos;
                        members.clear();
                        // members is cleared and refilled in place, so it stays the same list that
                        // intents and refreshMemberList read.
                        members.addAll(userInfos);
                        refreshMemberList(groupInfo.groupUid);
                    }
                    break;
                // 400 means the current user is no longer in the group. Cleanup runs on the
                // intent's groupId because groupInfo has not been filled.
                case 400: //该用户已被移除群
                    LKToastUtil.showToastLong(this, "用户已被移除该群");
                    // Unlike the 10019 success path, this one removes the local data without
                    // recording the group in DeleteGroupDao.
                    GroupUserDao.getInstance().deleteGroupUsers(this, groupId);
                    ConversationManager.getInstance().deleteConversation(groupId, true);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //刷新消息列表
                            sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                            Intent groupDeleteIntent = new Intent("BROADCAST_GROUPLIST_REFRESH");
                            groupDeleteIntent.putExtra("GROUP_ID", groupId);
                            sendBroadcast(groupDeleteIntent);
                            RedPacketApplication.getInstance().exit(2);
                        }
                    }, 1500);
                    break;
                case 500:
                    LKToastUtil.showToastLong(GroupChatSetActivity.this, "服务器请求失败");
                    break;
                case 505:
                    LKToastUtil.showToastShort(GroupChatSetActivity.this, getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                    break;
                default:
                    LKToastUtil.showToastLong(GroupChatSetActivity.this, "数据请求失败");
                    break;
            }
        } else if (msg.obj instanceof ImgUpdateObj) { //图片更新成功
            // The upload continues only when the reply has code 200 and exactly one file entry.
            // Anything else is ignored without a toast.
            ImgUpdateObj imgUpdateObj = (ImgUpdateObj) msg.obj;
            if (imgUpdateObj.code == 200) {
                ArrayList<ImgUpdateObj.ImgUpdateInfo> updateInfos = imgUpdateObj.data;
                if (updateInfos != null && updateInfos.size() == 1) {
                    avatarUrl = updateInfos.get(0).url;
                    uploadGroupAvatar();
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Posts the detail request with the stored token and user id, and depends on initView
        // having already read groupId. The reply reaches getData as a DoubleGroupObj.
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String userId = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("token", token);
        dataMap.put("userId", userId);
        dataMap.put("groupId", groupId);
        LKLogUtils.e("==群详情==" + groupId);
        LKPostRequest.getData(mHandler, ServerUrls.imSelectGroupDetailUrl, dataMap, DoubleGroupObj.class, true);
    }

    @Override
    protected void initView() {
        super.initView();
        // groupId must be set here before initData sends the detail request.
        groupId = getIntent().getStringExtra("GROUP_ID");

        describeTitleView.setText("群组信息");
        describeTitleView.setVisibility(View.VISIBLE);

        // The adapter is bound to visibleMembers once, and later rebuilds only mutate that list.
        memberAdapter = new GroupMemberAdapter(visibleMembers, this);
        memberGridView.setAdapter(memberAdapter);

        // Registered here and unregistered in onDestroy. Its handlers dereference groupInfo and
        // memberAdapter.
        registerBroadcastReceiver();
    }

    /**
     * OpenStateListener callback from the switch rows. optionType matches the type number given in
     * refreshSettings: 0 is mute, 1 is pinned, 2 is member nicknames.
     */
    @Override
    public void isOpen(int optionType, boolean isOpen) {
        switch (optionType) {
            case 0: //消息免打扰
                if (isOpen) { //开启
                    MessageNotifyManager.getInstance().addNoDisturb(this, groupInfo.groupId);
                } else { //关闭
                    MessageNotifyManager.getInstance().removeNoDisturb(this, groupInfo.groupId);
                }
                sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                break;
            case 1: //置顶聊天
                if (isOpen) {
                    // Writes the same preference key refreshSettings reads, with 1 for pinned and
                    // 0 for not pinned, and then asks the conversation list to refresh.
                    LKPrefUtils.putInt(PrefKeys.topStatusPrefix + groupInfo.groupId, 1);
                } else {
                    LKPrefUtils.putInt(PrefKeys.topStatusPrefix + groupInfo.groupId, 0);
                }
                sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                break;
            case 2: //显示成员昵称
                if (isOpen) {
                    ChatSettings.getInstance().showMemberNick(this, groupInfo.groupId);
                } else {
                    ChatSettings.getInstance().hideMemberNick(this, groupInfo.groupId);
                }
                // The nickname visibility change goes out in a separate broadcast from the list
                // refresh used by cases 0 and 1.
                sendBroadcast(new Intent("BROADCAST_GROUP_STATE_USERAVATAR")); //聊天界面中的成员昵称刷新
                break;
            default:
                break;
        }
    }

    /**
     * Only successful results are forwarded, to the picker created by the most recent avatar
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared VoicePlayer when this screen is destroyed.
        VoicePlayer.getInstance().release(); //停止语音播放
        // The receiver is null only if initView never ran, so the null check avoids unregistering
        // a receiver that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Any failed network request shows the same generic network toast, whatever request it was.
     */
    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        LKToastUtil.showToastShort(this, "网络异常");
    }

}
