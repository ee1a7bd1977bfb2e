/*
 * Settings screen for a one-to-one chat. initView reads the peer's id, nickname and avatar from
 * the launch intent, fills the member grid with that peer plus an add tile, and then calls
 * initOptions to set up the option rows. Toggling a row calls back into isOpen with the id passed
 * to setOption: 0 for do-not-disturb and 1 for pinning. isOpen stores the new state and broadcasts
 * a refresh. Grid taps open member selection or user details, and row taps open a complaint page
 * or a confirm dialog that clears the chat. Every later step reads the userId that initView sets.
 */
package cc.vv.lkdouble.ui.activity.im.single;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.dao.MessageNotifyManager;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.listener.OpenStateListener;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.ui.adapter.GroupMemberAdapter;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.ui.view.NoScrollGridView;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * @类描述：私聊聊天设置界面
 */
@LKContentView(R.layout.activity_singlechatset)
public class SingleChatSetActivity extends WhiteSBBaseActivity implements OpenStateListener {

    /**
     * uid of the add tile at the end of the grid, so a tap on the tile can be told apart from a
     * tap on a real member.
     */
    private final String addMemberTag = "ADDMEMBER";
    /**
     * Taps on a grid entry whose uid equals this tag do nothing; no entry with this uid is added
     * in this class.
     */
    private final String removeMemberTag = "REMOVEMEMBER";

    @LKViewInject(R.id.nsgv_chatMember)
    private NoScrollGridView chatMemberGrid;
    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitle;

    @LKViewInject(R.id.imsov_soundOff)
    private IMSetOptionView soundOffOption;//免打扰

    @LKViewInject(R.id.imsov_imUp)
    private IMSetOptionView imUpOption;//消息置顶

    @LKViewInject(R.id.imsov_complain)
    private IMSetOptionView complainOption;//投诉

    @LKViewInject(R.id.imsov_clear)
    private IMSetOptionView clearOption;//清空聊天记录

    /**
     * Peer id from the launch intent. It keys the do-not-disturb state, the pin preference, the
     * complaint page and the message store.
     */
    private String userId;
    private String userNick;

    /**
     * Real members only, handed on to member selection.
     */
    private ArrayList<DoubleUserObjInfo> groupMembers = new ArrayList<DoubleUserObjInfo>();
    /**
     * Backs the grid adapter, so grid positions index this list. It holds the same peer object as
     * groupMembers plus the add tile.
     */
    private ArrayList<DoubleUserObjInfo> displayMembers = new ArrayList<DoubleUserObjInfo>();

    @Override
    protected void initData() {
    }

    /**
     * Needs userId, so it runs only after initView has read the intent. The ids 0 and 1 given to
     * setOption are the optionId values isOpen later receives.
     */
    private void initOptions() {
        soundOffOption.setOption("\u6d88\u606f\u514d\u6253\u6270", 0, this, MessageNotifyManager.getInstance().isNoDisturb(this, userId));
        // Pin state is kept per peer under topStatusPrefix plus userId: 0 means unpinned and 1 pinned.
        // Any other stored value leaves the option unset here.
        int isUpToTop = LKPrefUtils.getInt(PrefKeys.topStatusPrefix + userId, 0);
        if (0 == isUpToTop) {
            imUpOption.setOption("\u7f6e\u9876\u804a\u5929", 1, this, false);
        } else if (1 == isUpToTop) {
            imUpOption.setOption("\u7f6e\u9876\u804a\u5929", 1, this, true);
        }
        // The pin row and the clear row turn off their line through setLineVisible(false).
        imUpOption.setLineVisible(false);
        complainOption.setIMJumpInfo("\u6295\u8bc9");
        clearOption.setDescribe("\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55");
        clearOption.setLineVisible(false);
    }

    @Override
    protected void initView() {
        super.initView();
        userId = getIntent().getStringExtra("USER_ID");
        userNick = getIntent().getStringExtra("USER_NICK");
        String userImg = getIntent().getStringExtra("USER_AVATAR");
        describeTitle.setText(userNick);
        describeTitle.setVisibility(View.VISIBLE);
        DoubleUserObjInfo userObjInfo = new DoubleUserObjInfo(userId, userNick, userImg);
        // The same peer object is added to both lists.
        groupMembers.add(userObjInfo);
        displayMembers.add(userObjInfo);
        //添加模式加号
        displayMembers.add(new DoubleUserObjInfo(addMemberTag));
        // The adapter gets displayMembers itself, so changes to that list are what the grid shows.
        GroupMemberAdapter groupMemberAdapter = new GroupMemberAdapter(displayMembers, this);
        chatMemberGrid.setAdapter(groupMemberAdapter);
        // Called last because every option reads userId, which is set above.
        initOptions();
    }

    /**
     * 0 toggles do-not-disturb through MessageNotifyManager, 1 writes 1 or 0 to the pin
     * preference, and any other id is ignored. Each handled case stores the state before
     * broadcasting, so a receiver sees the new value.
     */
    @Override
    public void isOpen(int optionId, boolean isOpen) {
        switch (optionId) {
            case 0:
                if (isOpen) {
                    //当前处于打开消息免打扰状态
                    MessageNotifyManager.getInstance().addNoDisturb(this, userId);
                } else {
                    //当前处于关闭免打扰状态
                    MessageNotifyManager.getInstance().removeNoDisturb(this, userId);
                }
                // The same refresh broadcast follows both the add and the remove branch.
                sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                break;
            case 1:
                if (isOpen) {
                    //当前处于置顶聊天状态
                    LKPrefUtils.putInt(PrefKeys.topStatusPrefix + userId, 1);

                } else {
                    //当前取消置顶聊天状态
                    LKPrefUtils.putInt(PrefKeys.topStatusPrefix + userId, 0);
                }
                sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                break;
        }
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.nsgv_chatMember)
    private void handleMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one peer, position 0 is the peer and position 1 is the add tile.
        DoubleUserObjInfo userObjInfo = displayMembers.get(position);
        if (addMemberTag.equals(userObjInfo.uid)) {
            Intent memberSelectIntent = new Intent(this, MemberSelectActivity.class);
            // Only real members go to member selection, never the tile, along with the limit given
            // next.
            memberSelectIntent.putParcelableArrayListExtra("GROUP_MEMBER", groupMembers);
            memberSelectIntent.putExtra("GROUP_MAXMEMBER_NUM", 198);
            startActivity(memberSelectIntent);
        } else if (!removeMemberTag.equals(userObjInfo.uid)) {
            // Any other entry is a real member, and the user details screen is opened for its uid.
            Intent userDetailsIntent = new Intent(this, UserDetailsActivity.class);
            userDetailsIntent.putExtra("USER_ID", userObjInfo.uid);
            userDetailsIntent.putExtra("IS_SET_JUMP", true);
            startActivity(userDetailsIntent);
        }
    }

    /**
     * Handles back, complain and clear. The complain row was set up with setIMJumpInfo, and the
     * clear row with setDescribe.
     */
    @LKEvent({R.id.ll_back, R.id.imsov_complain, R.id.imsov_clear})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.imsov_complain:
                // Opens the report page URL in a web view, passing the peer id and a person flag
                // as extras.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("H5_TITLE", "\u6295\u8bc9");
                intent.putExtra("H5_URL", ServerUrls.h5ReportUrl);
                intent.putExtra("USER_ID", userId);
                intent.putExtra("COMPLAIN_IS_PERSON", true);
                startActivity(intent);
                break;
            case R.id.imsov_clear:
                showClearDialog();
                break;
        }
    }

    /**
     * The clear only runs from the OK button, so cancel or outside dismissal leaves the history
     * intact.
     */
    private void showClearDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_clear_option, null);
        TextView tvClearDes = (TextView) view.findViewById(R.id.tv_clearDes);
        // The prompt text includes the peer's nickname.
        tvClearDes.setText("\u786e\u5b9a\u5220\u9664\u548c" + userNick + "\u7684\u804a\u5929\u8bb0\u5f55\u5417?");
        final Dialog dialog = LKDialogUtils.getDialogOutSide(this, view, 0, 0, true);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, then the messages are cleared synchronously.
                dialog.dismiss();
                // The conversation key is userId with the suffix appended, so "42" becomes
                // "42double".
                MessageManager.getInstance().clearMessages(userId + "double");
                // BROADCAST_MSG_CLEAR is posted on mHandler 1500 ms after the clear call rather
                // than sent at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("BROADCAST_MSG_CLEAR"));
                    }
                }, 1500);

            }
        });
        dialog.show();
    }

    /**
     * The three message callbacks below are empty, because this screen makes no requests of its
     * own.
     */
    @Override
    protected void dataUpdating(Message message) {

    }

    @Override
    protected void requestFail(Message message) {

    }

    @Override
    protected void getData(Message message) {

    }
}
