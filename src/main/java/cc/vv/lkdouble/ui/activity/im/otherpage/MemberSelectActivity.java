/*
 * Lets the user pick people from their friend circle, either to start or grow a group chat or to
 * send a red-packet share or contact card to one person, with the mode read from the launching
 * intent. initView reads the intent and builds the list, then initData either requests the friend
 * list from the server or reuses a list passed in. Both paths end in prepareMemberIndex, which
 * tags, romanizes and sorts members on a worker thread before complete() refreshes the screen on
 * the UI thread. In selection mode, taps toggle members and the commit button posts a create-group
 * or add-members request, whose replies arrive in getData and dataUpdating. In sharing modes a tap
 * opens a confirm dialog, and a search panel filters the same allMembers list.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.CircleUserObj;
import cc.vv.lkdouble.bean.im.DoubleGroupObj;
import cc.vv.lkdouble.bean.im.DoubleGroupObjInfo;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.listener.AlphaIndexListener;
import cc.vv.lkdouble.listener.CompleteListener;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import cc.vv.lkdouble.ui.adapter.MemberCircleAdapter;
import cc.vv.lkdouble.ui.adapter.MemberSelectAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.group.GroupChatActivity;
import cc.vv.lkdouble.ui.activity.im.group.GroupListActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;
import cc.vv.lkdouble.ui.view.AlphaIndexView;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.Collections;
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

@LKContentView(R.layout.activity_memberselect)
public class MemberSelectActivity extends WhiteSBBaseActivity implements TextView.OnEditorActionListener,
        AlphaIndexListener, CompleteListener {

    @LKViewInject(R.id.lv_memberList)// 成员列表
    private ListView memberList;
    @LKViewInject(R.id.rl_root)
    private RelativeLayout rootLayout;
    @LKViewInject(R.id.aiv_alphaIndex)// 字母索引视图
    private AlphaIndexView alphaIndexView;
    @LKViewInject(R.id.tv_describeTitle)// 标题
    private TextView titleText;
    @LKViewInject(R.id.tv_commit)
    private TextView commitText;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;
    @LKViewInject(R.id.ll_search)
    private LinearLayout searchLayout;
    @LKViewInject(R.id.lv_searchMemberList)
    private ListView searchMemberList;
    @LKViewInject(R.id.et_searchContent)
    private EditText searchEdit;
    private MemberSelectAdapter memberAdapter;
    /**
     * Backing list for memberAdapter, for search and for the letter index; initView or getData
     * refill it, and prepareMemberIndex reorders it in place on its worker thread.
     */
    private ArrayList<DoubleUserObjInfo> allMembers = new ArrayList<>();
    /**
     * Cleared in initView when the intent already carries a member list, so initData skips the
     * friend-list request.
     */
    private boolean loadFromServer = true;
    /**
     * Each initial appears once, in sorted-list order; alphaPositions maps it to the allMembers
     * index of the first member with that initial, not counting header rows.
     */
    private ArrayList<String> alphaList = new ArrayList<>();
    private HashMap<String, Integer> alphaPositions = new HashMap<>();
    /**
     * Members toggled on in selection mode (selectTag 2), kept in tap order.
     */
    private ArrayList<DoubleUserObjInfo> selectedMembers = new ArrayList<>();
    /**
     * Snapshot built on commit: the single passed-in group member, when exactly one was given,
     * then selectedMembers; it supplies the nicknames for the invite command.
     */
    private ArrayList<DoubleUserObjInfo> chosenMembers = new ArrayList<>();
    private int jumpSource;// 0选择成员 1发送红包 2名片分享
    /**
     * Members already in the group, or null; prepareMemberIndex tags them selectTag 0 so taps
     * cannot toggle them.
     */
    private ArrayList<DoubleUserObjInfo> groupMembers;
    private int maxMemberNum;// 最大加群成员数量
    private String redPacketId;
    private String redPacketMoney;
    private String redPacketDesc;
    private String redPacketLogo;
    private String cardUserId;
    private String cardNick;
    private String cardAvatar;
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private ArrayList<DoubleUserObjInfo> searchResults = new ArrayList<>();
    private MemberCircleAdapter searchAdapter;
    @LKViewInject(R.id.rl_quznzi_guide)
    private LinearLayout quanZiGuideLayout;
    private boolean quanZiShared;

    /**
     * Used only in sharing modes. The group entry forwards the same share payload under the same
     * keys, so GroupListActivity can send it to a group instead of a person.
     */
    private void setupHeader(View headerView) {
        headerView.findViewById(R.id.ll_friend).setVisibility(View.GONE);
        headerView.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        headerView.findViewById(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberSelectActivity.this, GroupListActivity.class);
                intent.putExtra("JUMP_SOURCE", jumpSource);
                if (1 == jumpSource) {
                    intent.putExtra("REDPACKET_ID", redPacketId);
                    intent.putExtra("REDPACKET_MONEY", redPacketMoney);
                    intent.putExtra("REDPACKET_ADDES", redPacketDesc);
                    intent.putExtra("REDPACKET_ADLOG", redPacketLogo);
                } else if (2 == jumpSource) {
                    intent.putExtra("IM_CARD_ID", cardUserId);
                    intent.putExtra("IM_CARD_NICK", cardNick);
                    intent.putExtra("IM_CARD_AVATAR", cardAvatar);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Bound to both lists. In selection mode selectTag 1 means unselected and 2 selected; 0
     * (already a member) matches no case, so the tap only refreshes the button and list.
     */
    @LKEvent(type = AdapterView.OnItemClickListener.class, value = {R.id.lv_memberList, R.id.lv_searchMemberList})
    private void onMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (jumpSource == 0) {
            // No header view is added in selection mode, so the row position is the allMembers
            // index.
            DoubleUserObjInfo user = allMembers.get(position);
            switch (user.selectTag) {
                case 1:
                    user.selectTag = 2;
                    selectedMembers.add(user);
                    break;
                case 2:
                    user.selectTag = 1;
                    selectedMembers.remove(user);
                    break;
            }
            updateCommitButton();
            memberAdapter.notifyDataSetChanged();
        } else {
            switch (parent.getId()) {
                case R.id.lv_memberList:
                    // Sharing modes add one header row, so row 1 maps to allMembers index 0.
                    DoubleUserObjInfo user = allMembers.get(position - 1);
                    showSendDialog(user);
                    break;
                case R.id.lv_searchMemberList:
                    // The search list has no header, so its position indexes searchResults
                    // directly.
                    DoubleUserObjInfo searchUser = searchResults.get(position);
                    showSendDialog(searchUser);
                    break;
            }
        }
    }

    private void showSendDialog(final DoubleUserObjInfo user) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_option, null);
        ((TextView) view.findViewById(R.id.tv_nick)).setText(user.nickname);
        final Dialog dialog = LKDialogUtils.getDialogOutSide(this, view, 0, 0, true);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (1 == jumpSource) {
                    // Kind 4 carries a red envelope; the amount is formatted by MoneyUtils into a
                    // fixed title line.
                    IMObj imObj = new IMObj(user.uid, user.largeImgPath, user.nickname, "0", 4);
                    imObj.redEnvID = redPacketId;
                    imObj.redEnvTitle = "我已经抢到" + MoneyUtils.formatMoney(redPacketMoney) + "元啦，快来看看你的手气吧!";
                    imObj.redEnvDesc = redPacketDesc;
                    imObj.redEnvLogo = redPacketLogo;
                    // exit(1) runs before the share is sent, while exit(2) in the card branch runs
                    // after the chat screen is started.
                    RedPacketApplication.getInstance().exit(1);
                    MessageSender.getInstance().shareRedEnvelope(imObj, MemberSelectActivity.this);
                } else if (2 == jumpSource) {
                    Intent intent = new Intent(MemberSelectActivity.this, SingleChatActivity.class);
                    intent.putExtra("JUMP_SOURCE", jumpSource);
                    // Kind 5 carries a contact card; the chat screen receives it in the IMOBJ
                    // extra rather than it being sent from here.
                    IMObj imObj = new IMObj(user.uid, user.largeImgPath, user.nickname, "0", 5);
                    imObj.cardUserID = cardUserId;
                    imObj.cardNick = cardNick;
                    imObj.cardHeadAvatar = cardAvatar;
                    intent.putExtra("IMOBJ", imObj);
                    startActivity(intent);
                    RedPacketApplication.getInstance().exit(2);
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the current user's nickname for this group unless one is stored (adding members keeps
     * it), then sends a group command naming the invited members.
     */
    private void sendGroupInviteMessage(String id, String name, String avatar) {
        if (TextUtils.isEmpty(GroupUserDao.getInstance().getGroupUserNick(this, id))) {
            GroupUserDao.getInstance().saveGroupUserNick(this, id, LKPrefUtils.getString("USER_NICK", ""));
        }
        StringBuilder infoBuilder = new StringBuilder();
        // Joins nicknames with "、" and drops the last separator, so "Ann、Bo、" becomes "Ann、Bo"; it
        // relies on the commit step having filled chosenMembers.
        for (int i = 0; i < chosenMembers.size(); i++) {
            infoBuilder.append(chosenMembers.get(i).nickname + "、");
        }
        String groupInfo = infoBuilder.toString().substring(0, infoBuilder.toString().length() - 1);
        String inviteCmd = GroupCmdBuilder.getInstance().buildInviteCmd(
                id, name, avatar, groupInfo);
        // Sent as a command message to the group id.
        MessageSender.getInstance().sendCmd(id, true, inviteCmd);
    }

    @LKEvent({R.id.ll_back, R.id.tv_commit, R.id.tv_cancel, R.id.v_fc})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Back first closes an open search panel, matching the hardware-back handling in
                // onKeyDown.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    hideSearch();
                } else {
                    finish();
                }
                break;
            case R.id.tv_commit:
                if (jumpSource == 0) {
                    chosenMembers.clear();
                    StringBuilder idBuilder = new StringBuilder();
                    // A lone passed-in group member is put first in both the id list and
                    // chosenMembers.
                    if (groupMembers != null && groupMembers.size() == 1) {
                        idBuilder.append(groupMembers.get(0).uid + ",");
                        chosenMembers.add(groupMembers.get(0));
                    }
                    for (DoubleUserObjInfo user : selectedMembers) {
                        idBuilder.append(user.uid + ",");
                        chosenMembers.add(user);
                    }
                    // Drops the trailing comma: uids 7 and 9 give "7,9," and then "7,9"; the
                    // button is only clickable with at least one selection.
                    String userIds = idBuilder.toString().substring(0, idBuilder.toString().length() - 1);
                    String token = LKPrefUtils.getString("USER_TOKEN", "");
                    // Without a group id a new group is created and the DoubleGroupObj reply goes
                    // to getData; otherwise the add-members request is tagged what 10017 and its
                    // status is read in dataUpdating.
                    if (TextUtils.isEmpty(groupId)) {
                        String userId = LKPrefUtils.getString("USER_ID", "");
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("token", token);
                        paramsMap.put("userId", userId);
                        paramsMap.put("userIds", userIds);
                        LKPostRequest.getData(mHandler, ServerUrls.imCreateGroupUrl, paramsMap, DoubleGroupObj.class, true);
                    } else {
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("token", token);
                        paramsMap.put("groupId", groupId);
                        paramsMap.put("userIds", userIds);
                        Message message = new Message();
                        message.what = 10017;
                        LKLogUtils.e("===添加成员===" + userIds);
                        LKPostRequest.getData(mHandler, ServerUrls.imAddGroupsUserUrl, paramsMap, message, true);
                    }
                }
                break;
            case R.id.tv_cancel:
                hideSearch();
                break;
            case R.id.v_fc:
                // Storing the flag stops complete() from showing the guide again.
                LKPrefUtils.putBoolean("QUAN_ZI_SHARE", true);
                quanZiGuideLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 准备索引数据
     */
    private void prepareMemberIndex() {
        // Runs off the UI thread; complete() posts the screen updates back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < allMembers.size(); i++) {
                    DoubleUserObjInfo user = allMembers.get(i);
                    // Every member is reset to unselected first, so earlier selections are
                    // dropped.
                    user.selectTag = 1;
                    if (groupMembers != null) {
                        for (int j = 0; j < groupMembers.size(); j++) {
                            DoubleUserObjInfo groupUser = groupMembers.get(j);
                            // Matching is by uid, and a hit marks the member as already in the
                            // group.
                            if (user.uid.equals(groupUser.uid)) {
                                user.selectTag = 0;
                                break;
                            }
                        }
                    }
                    try {
                        // Tone-less pinyin with no separator, used for sorting and for the first
                        // letter; if conversion fails the field keeps its prior value.
                        user.userNickPinyin = PinyinHelper.convertToPinyinString(user.nickname, "",
                                PinyinFormat.WITHOUT_TONE);
                    } catch (PinyinException e) {
                        e.printStackTrace();
                    }
                }
                // Uses DoubleUserObjInfo's own ordering, and must precede the letter pass because
                // alphaPositions stores indices into the sorted list.
                Collections.sort(allMembers);
                for (int i = 0; i < allMembers.size(); i++) {
                    DoubleUserObjInfo user = allMembers.get(i);
                    String alpha = MoneyUtils.getInstance().getFirstLetter(user.userNickPinyin);
                    // Only the first member with each letter gets firstAlpha; letters A, A, B give
                    // alphaList [A, B], positions A→0 and B→2, and firstAlpha "A", "", "B".
                    if (!alphaList.contains(alpha)) {
                        alphaList.add(alpha);
                        alphaPositions.put(alpha, i);// 按索引添加
                        user.firstAlpha = alpha;
                    } else {
                        user.firstAlpha = "";
                    }
                }
                complete();
            }
        }).start();
    }

    /**
     * 完成索引数据
     */
    @Override
    public void complete() {
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
                // The two numbers are passed to AlphaIndexView as they stand; this activity
                // receives the letter taps through alphaIndexListener.
                alphaIndexView.setData(MemberSelectActivity.this, 30, 50,
                        alphaList, MemberSelectActivity.this);
                alphaIndexView.setVisibility(View.VISIBLE);
                // Besides hideSearch and requestFail, this is where rootLayout is made visible,
                // once the index is ready.
                rootLayout.setVisibility(View.VISIBLE);
                // The guide appears only in red-packet mode and only until v_fc is tapped.
                if (1 == jumpSource) {
                    quanZiShared = LKPrefUtils.getBoolean("QUAN_ZI_SHARE", false);
                    if (!quanZiShared) {
                        quanZiGuideLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void hideSearch() {
        searchLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
        // Clearing the text leaves the panel empty for the next showSearch.
        searchEdit.setText("");
        closeSoftWareMethod();
    }

    private void updateCommitButton() {
        // Disabled with no selection, or with exactly one when maxMemberNum is 199, the default
        // when the intent gives no limit.
        if (selectedMembers.size() == 0 || (maxMemberNum == 199 && selectedMembers.size() == 1)) {
            commitText.setTextColor(getResources().getColor(R.color.color_A1A1A1));
            commitText.setClickable(false);
        } else {
            commitText.setTextColor(getResources().getColor(R.color.color_434343));
            commitText.setClickable(true);
        }
        // Three selected with a limit of 199 shows "(3/199)确定".
        commitText.setText("(" + selectedMembers.size() + "/" + maxMemberNum + ")确定");
    }

    private void showSearch() {
        searchLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.GONE);
        // Every opening starts with no results; the adapter is made once and then only notified.
        searchResults.clear();
        if (searchAdapter == null) {
            searchAdapter = new MemberCircleAdapter(searchResults, this);
            searchMemberList.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void doSearch() {
        String searchText = searchEdit.getText().toString().trim();
        // Blank or whitespace-only input does nothing and leaves the keyboard open.
        if (!TextUtils.isEmpty(searchText)) {
            searchResults.clear();
            for (int i = 0; i < allMembers.size(); i++) {
                DoubleUserObjInfo user = allMembers.get(i);
                // A phone number must match exactly, while a nickname matches on any substring.
                if (searchText.equals(user.phone)) {
                    searchResults.add(user);
                } else if (user.nickname.contains(searchText)) {
                    searchResults.add(user);
                }
            }
            searchAdapter.notifyDataSetChanged();
            if (searchResults.size() == 0) {
                LKToastUtil.showToastLong(this, "该用户不存在");
            }
            closeSoftWareMethod();
        }
    }

    /**
     * Drops the first member whose userType is "1"; stopping at once means the index shift after
     * removal never skips an entry.
     */
    private void removeSelf() {
        for (int i = 0; i < allMembers.size(); i++) {
            DoubleUserObjInfo user = allMembers.get(i);
            if (!TextUtils.isEmpty(user.userType) && user.userType.equals("1")) {
                allMembers.remove(i);
                break;
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        memberAdapter.notifyDataSetChanged();
        // INVISIBLE keeps the empty-state layout's space, unlike GONE.
        if (allMembers.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void alphaIndexListener(String alpha) {
        // Adds header rows, so letter B at index 2 with one header selects row 3.
        Integer position = alphaPositions.get(alpha);
        memberList.setSelection(position + memberList.getHeaderViewsCount());
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            case 10017:
                // arg2 carries the server status code for the add-members request.
                switch (msg.arg2) {
                    case 200:
                        // On success the invite command uses the group fields from the intent,
                        // then exit(2) is called.
                        sendGroupInviteMessage(groupId, groupName, groupAvatar);
                        RedPacketApplication.getInstance().exit(2);
                        break;
                    case 505:
                        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    case 500:
                        LKToastUtil.showToastLong(this, "服务器请求失败");
                        break;
                    default:
                        LKToastUtil.showToastLong(this, "数据请求失败");
                        break;
                }
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // The reply type decides the branch: CircleUserObj is the friend list, DoubleGroupObj is a
        // newly created group.
        if (msg.obj instanceof CircleUserObj) {
            CircleUserObj userObj = (CircleUserObj) msg.obj;
            if (200 == userObj.code) {
                ArrayList<DoubleUserObjInfo> circleUserObjInfos = userObj.data;
                allMembers.clear();
                // The list is filled before removeSelf and indexing, which run exactly as on the
                // intent-supplied path.
                allMembers.addAll(circleUserObjInfos);
                removeSelf();
                prepareMemberIndex();
            } else if (500 == userObj.code) {
                LKToastUtil.showToastLong(this, "服务器请求失败");
            } else if (505 == userObj.code) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastLong(this, "数据请求失败");
            }
        } else if (msg.obj instanceof DoubleGroupObj) {
            DoubleGroupObj groupObj = (DoubleGroupObj) msg.obj;
            if (200 == groupObj.code) {
                DoubleGroupObjInfo group = groupObj.data;
                // A success reply without group data does nothing.
                if (group != null) {
                    sendGroupInviteMessage(group.groupId, group.groupName, group.groupAvatar);
                    // Closes this screen and opens the new group chat with JUMP_SOURCE 3.
                    finish();
                    Intent intent = new Intent(MemberSelectActivity.this, GroupChatActivity.class);
                    intent.putExtra("GROUP_ID", group.groupId);
                    intent.putExtra("GROUP_NICK", group.groupName);
                    intent.putExtra("GROUP_AVATAR", group.groupAvatar);
                    intent.putExtra("JUMP_SOURCE", 3);
                    startActivity(intent);
                }
            } else if (500 == groupObj.code) {
                LKToastUtil.showToastLong(this, "服务器请求失败");
            } else if (505 == groupObj.code) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastLong(this, "数据请求失败");
            }
        }
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        LKToastUtil.showToastLong(this, "网络异常");
        // With nothing loaded, complete() never runs, so the root layout is shown here to avoid a
        // blank screen.
        if (allMembers.size() == 0) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // loadFromServer is cleared by initView, so this choice assumes initView has already run.
        if (loadFromServer) {
            String userId = LKPrefUtils.getString("USER_ID", "");
            String token = LKPrefUtils.getString("USER_TOKEN", "");
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("userId", userId);
            paramsMap.put("token", token);
            LKPostRequest.getData(mHandler, ServerUrls.imFriendListUrl, paramsMap, CircleUserObj.class, true);
        } else {
            prepareMemberIndex();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        searchEdit.setOnEditorActionListener(this);
        titleText.setText("圈子");
        titleText.setVisibility(View.VISIBLE);
        // Missing extras leave the mode at 0 (selection) and the share fields null.
        jumpSource = getIntent().getIntExtra("JUMP_SOURCE", 0);
        redPacketId = getIntent().getStringExtra("REDPACKET_ID");
        redPacketMoney = getIntent().getStringExtra("REDPACKET_MONEY");
        redPacketDesc = getIntent().getStringExtra("REDPACKET_ADDES");
        redPacketLogo = getIntent().getStringExtra("REDPACKET_ADLOG");
        cardUserId = getIntent().getStringExtra("IM_CARD_ID");
        cardNick = getIntent().getStringExtra("IM_CARD_NICK");
        cardAvatar = getIntent().getStringExtra("IM_CARD_AVATAR");
        groupId = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("GROUP_NICK");
        groupAvatar = getIntent().getStringExtra("GROUP_AVATAR");
        // The default of 199 also triggers the single-selection rule in updateCommitButton.
        maxMemberNum = getIntent().getIntExtra("GROUP_MAXMEMBER_NUM", 199);
        // groupMembers stays null when no member list is passed, which the null checks in commit
        // and indexing allow for.
        groupMembers = getIntent().getParcelableArrayListExtra("GROUP_MEMBER");
        allMembers.clear();
        ArrayList<DoubleUserObjInfo> chatUserObjInfos = getIntent().getParcelableArrayListExtra("CIRCLELISTDATA");
        if (chatUserObjInfos != null) {
            allMembers.addAll(chatUserObjInfos);
            // The intent-supplied list skips the server request, so the self entry is removed here
            // instead of in getData.
            removeSelf();
            loadFromServer = false;
        }
        memberAdapter = new MemberSelectAdapter(allMembers, this);
        if (jumpSource == 0) {
            commitText.setVisibility(View.VISIBLE);
            updateCommitButton();
            // A static flag, so it holds for every MemberSelectAdapter until the next screen of
            // this kind sets it.
            MemberSelectAdapter.mIsSelect = true;
        } else {
            commitText.setVisibility(View.GONE);
            MemberSelectAdapter.mIsSelect = false;
            View headerView = LayoutInflater.from(this).inflate(R.layout.headview_memberlist, null);
            // Added before setAdapter and marked not selectable; its row count is what
            // alphaIndexListener and the item-click offset allow for.
            memberList.addHeaderView(headerView, null, false);
            setupHeader(headerView);
        }
        memberList.setAdapter(memberAdapter);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, not only the search key, runs the search and is consumed.
        doSearch();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume;
        // Back closes the search panel instead of leaving while the panel is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchLayout.getVisibility() == View.VISIBLE) {
            hideSearch();
            isConsume = true;
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    /**
     * 收起键盘
     */
    public void closeSoftWareMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it hides the keyboard opened for searching.
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, a touch only hides the keyboard and returns that result without
        // calling super.
        return getCurrentFocus() != null ? ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0) : super.onTouchEvent(event);
    }
}
