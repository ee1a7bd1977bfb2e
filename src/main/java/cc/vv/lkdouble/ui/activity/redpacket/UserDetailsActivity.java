/*
 * Shows a user's profile, loaded from the server, with a praise toggle, friend-dependent action
 * buttons and a "more" menu for sharing the profile card, complaining or removing the friend.
 * initView reads the target id from the "USER_ID" extra and the viewer's id from preferences, then
 * registers a receiver; initData requests the details, and getData turns the reply into
 * friendStatus, button visibility and the filled-in fields via showUserDetails. togglePraise
 * updates the shown count locally before requestPraise posts the change. Removal runs
 * showMoreDialog, showRemoveDialog, removeFriend, and the reply is handled in dataUpdating under
 * code 10016, which sets isDeleted for the back-navigation checks.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.dao.DeleteUserDao;
import cc.vv.lkdouble.dao.MessageManager;
import cc.vv.lkdouble.bean.UserDetailsObj;
import cc.vv.lkdouble.lib.chat.GroupCmdBuilder;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.chat.MessageSender;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.AddUserActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.ImageShowActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
import cc.vv.lkdouble.ui.activity.im.single.SingleChatActivity;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 用户详情
 */
@LKContentView(R.layout.activity_user_details)
public class UserDetailsActivity extends WhiteSBBaseActivity implements View.OnClickListener {
    @LKViewInject(R.id.rl_content)
    private RelativeLayout contentLayout; //整个内容区域
    @LKViewInject(R.id.ll_expandOption)
    private LinearLayout expandOptionLayout; //顶部导航栏-扩展框
    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitle; //顶部导航栏-标题名称
    @LKViewInject(R.id.iv_expandType)
    private ImageView expandTypeImage; //顶部导航栏-扩展类型图标
    @LKViewInject(R.id.civ_avatar)
    private ImageView avatarImage; //头像
    @LKViewInject(R.id.tv_name)
    private TextView nameText; //名称

    @LKViewInject(R.id.iv_sex)
    private ImageView sexImage; //性别图标
    @LKViewInject(R.id.tv_age)
    private TextView ageText; //年龄
    @LKViewInject(R.id.tv_mobile)
    private TextView mobileText; //手机号
    @LKViewInject(R.id.tv_level)
    private TextView levelText; //等级
    @LKViewInject(R.id.tv_revenue)
    private TextView revenueText; //收益
    @LKViewInject(R.id.tv_gain_packet)
    private TextView gainPacketText; //领取到的红包数
    @LKViewInject(R.id.tv_share_packet)
    private TextView sharePacketText; //分享的红包数
    @LKViewInject(R.id.tv_use_day)
    private TextView useDayText; //使用天数
    @LKViewInject(R.id.tv_hobby)
    private TextView hobbyText; //兴趣爱好

    @LKViewInject(R.id.iv_praise)
    private ImageView praiseImage; //点赞图标
    @LKViewInject(R.id.tv_praise_notify)
    private TextView praiseNotifyText; //点赞状态描述
    @LKViewInject(R.id.tv_praise_number)
    private TextView praiseNumberText; //点赞数量


    @LKViewInject(R.id.tv_sendMsg)
    private TextView sendMsgText; //发消息
    @LKViewInject(R.id.tv_addUser)
    private TextView addUserText; //加好友

    /**
     * Set in initView from the "USER_ID" intent extra; null if the extra is absent, which makes
     * the ownUserId.equals(friendId) checks false.
     */
    private String friendId; //好友ID
    private String nickname; //昵称
    private String avatarUrl; //头像地址
    private String ownUserId; //自身用户ID

    /**
     * Latest successful server reply; togglePraise mutates its isPaise and pointPraise in place,
     * so the UI and this object stay in step without a reload.
     */
    private UserDetailsObj.UserDetailsInfo userDetails;
    private Dialog moreDialog; //更多弹窗
    private Dialog removeDialog; //删除提示弹窗

    /**
     * Null until the first praise attempt; togglePraise and requestPraise both measure their 500
     * ms window against it.
     */
    private Long lastClickTime; //最后点击时间
    /**
     * Starts at 1, so the screen is treated as a friend's until a reply says otherwise; getData
     * overwrites it only when isfriend parses as an integer, and a successful removal sets it to
     * 0.
     */
    private int friendStatus = 1; //是不是好友

    private AcceptAddReceiver acceptAddReceiver; //针对已加为好友的广播（当点击申请加为好友后，需要刷新数据）
    private boolean isFromIm; //是否跳转到聊天设置界面之后过来的
    /**
     * Becomes true only after a removal request returns 200; together with isFromIm it decides
     * whether leaving the screen opens IMActivity.
     */
    private boolean isDeleted = false; //是否删除过好友

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only after a friend was removed and the screen came from chat settings does back open
        // IMActivity and finish; the key event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK&&isFromIm&&isDeleted){
            startActivity(new Intent(this, IMActivity.class));
            finish();
        }
        return super. onKeyDown(keyCode, event);
    }

    @LKEvent({R.id.ll_back, R.id.rl_praise, R.id.tv_addUser, R.id.tv_sendMsg,  R.id.ll_expandOption})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back: //返回
                if (isFromIm&&isDeleted){
                    startActivity(new Intent(this, IMActivity.class));
                }
                finish();
                break;
            case R.id.rl_praise: //点赞
                // Praising is ignored on one's own profile; the check relies on ownUserId being
                // non-null, as it is set in initView from preferences.
                if (!ownUserId.equals(friendId)) {
                    togglePraise();
                }
                break;
            case R.id.tv_addUser:
                // Any friend request is made in AddUserActivity; the outcome comes back through
                // the "BROADCAST_USER_ACCEPTADD" broadcast handled by AcceptAddReceiver.
                Intent intent = new Intent(this, AddUserActivity.class);
                intent.putExtra("USER_ID", friendId);
                startActivity(intent);
                break;
            case R.id.tv_sendMsg: //发消息
                openChat();
                break;
            case R.id.ll_expandOption: //更多
                showMoreDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示用户信息
     */
    private void showUserDetails(UserDetailsObj.UserDetailsInfo details) {
        // avatarUrl and nickname are kept in fields because the avatar viewer, the share-card
        // extras and openChat all read them later; before this runs they are still null.
        avatarUrl = details.largeImgPath;
        nickname = details.nickname;
        nameText.setText(nickname);
        LK.image().bind(avatarImage, avatarUrl, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailsActivity.this, ImageShowActivity.class);
                intent.putExtra("IMAGEPATH", avatarUrl);
                startActivity(intent);
            }
        });
        // Any sex value other than "m" or "w", including null, falls back to the male icon.
        if ("m".equals(details.sex)) {
            sexImage.setBackgroundResource(R.mipmap.icon_userdetailsman);
        } else if ("w".equals(details.sex)) {
            sexImage.setBackgroundResource(R.mipmap.icon_userdetailswoman);
        } else {
            sexImage.setBackgroundResource(R.mipmap.icon_userdetailsman);
        }
        ageText.setText("" + details.age);
        mobileText.setText(details.phone);
        levelText.setText("" + details.level);
        //用户详情收益
        String  benefitStr = MoneyUtils.formatMoney(details.userBenefit);
        revenueText.setText(benefitStr);
        gainPacketText.setText("" + details.redpaketCount);
        sharePacketText.setText("" + details.shareCount);
        // A negative day count is shown as 0; for example useDays of -3 displays "0".
        if (details.useDays < 0) {
            useDayText.setText("" + 0);
        } else {
            useDayText.setText("" + details.useDays);
        }
        hobbyText.setText(details.interest);
        praiseNumberText.setText("" + details.pointPraise); //点赞数量
        // "0" means not yet praised and "1" already praised; any other value keeps the normal icon
        // but leaves the notify text as the layout set it.
        if (details.isPaise.equals("0")) {
            praiseImage.setBackgroundResource(R.mipmap.icon_praise_noral);
            praiseNotifyText.setText("赞一下");
        } else if (details.isPaise.equals("1")) {
            praiseImage.setBackgroundResource(R.mipmap.icon_praise_checked);
            praiseNotifyText.setText("已赞");
        } else {
            praiseImage.setBackgroundResource(R.mipmap.icon_praise_noral);
        }
        // The content area is revealed only here or in the failure paths, so nothing shows until a
        // reply or failure arrives.
        contentLayout.setVisibility(View.VISIBLE); //显示区域
    }

    /**
     * 点赞或取消点赞
     */
    private void requestPraise(String type) {
        // Called only from togglePraise with "1" to praise and "2" to cancel; the local count has
        // already been changed by then.
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("forUserId", userDetails.userId);
        map.put("userId", userId);
        map.put("type", type);
        map.put("subject", "3");
        map.put("periods", -1);
        String url = ServerUrls.doubleFunctionGetUpLikedNumberUrl;
        LKLogUtils.e("用户详情点赞和取消点赞d的url:" + url);
        LKLogUtils.e("用户详情数据：forUserId" + userDetails.userId + "==userId" + userId);
        // The request carries this prepared Message tagged 101, which dataUpdating does not
        // handle, so the reply causes no further UI change.
        Message message = new Message();
        message.what = 101;
        //500毫秒内的重复点击不发请求
        if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 500) {
            LKToastUtil.showToastShort(this, "你的手速太快了~仿佛单身20年");
        } else {
            LKPostRequest.getData(mHandler, url, map, message, false);
        }
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
        switch (message.what) {
            // Reply to removeFriend; arg2 holds the server status code, with 200 meaning success
            // and 505 a rejected token.
            case 10016: //解除好友请求返回
                LKLogUtils.e("删除返回===" + message.arg2);
                if (200 == message.arg2) {
                    // On success the buttons swap to "add friend" and friendStatus becomes 0, so
                    // the next "more" dialog hides share and remove.
                    isDeleted = true;
                    // Records the removed id through DeleteUserDao, for use elsewhere in the app.
                    DeleteUserDao.getInstance().insertUser(this,friendId);
                    friendStatus = 0;

                    sendMsgText.setVisibility(View.GONE);
                    addUserText.setVisibility(View.VISIBLE);
                    //刷新朋友圈和消息
                    sendBroadcast(new Intent("BROADCAST_LASTCIRCLE_REFRESH"));
                    //删除朋友也需要移除相关的消息记录
                    MessageManager.getInstance().clearMessages(friendId + "double");
                    sendBroadcast(new Intent("BROADCAST_LASTCHAT_REFRESH"));
                    //通知好友资料改变
                    MessageSender.getInstance().sendCmd(friendId + "double", false, GroupCmdBuilder.getInstance().buildUserUpdateCmd());
                } else if (505 == message.arg2) {
                    // A bad token logs the IM account out instead of only showing an error.
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                } else {
                    LKToastUtil.showToastShort(this, "数据请求失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData(Message message) {
        // Runs for every reply delivered to getData, so the loader closes even when the object is
        // not a UserDetailsObj and nothing else happens.
        closeLoader();
        if (message.obj instanceof UserDetailsObj) {
            UserDetailsObj userDetailsObj = (UserDetailsObj) message.obj;
            LKLogUtils.e("请求服务器用户详情code:" + userDetailsObj.code);
            if (userDetailsObj.code == 200) {
                userDetails = userDetailsObj.data;
                // isfriend is used only when data is present and it parses as an integer;
                // otherwise friendStatus keeps its previous value.
                if (userDetails != null) {
                    try {
                        // For example isfriend "0" gives 0 and shows the add-friend button, while
                        // "1" gives 1 and shows send-message; a null or non-numeric value keeps
                        // the earlier status.
                        friendStatus = Integer.valueOf(userDetails.isfriend); //是否是好友
                    } catch (NumberFormatException e) {
                        LKLogUtils.e("用户详情接口中isfriend的值无法解析：" + userDetails.isfriend);
                    }
                }
                LKLogUtils.e("用户详情接口中isfriend的值：" + friendStatus + "===(说明：0-不是好友，1-是好友)");
                // The more menu and the friend buttons are adjusted only for other users; on one's
                // own profile initView has already hidden both buttons and the menu stays hidden.
                if (!ownUserId.equals(friendId)) { //不是自己的
                    expandOptionLayout.setVisibility(View.VISIBLE); //显示更多功能
                    //是否是好友，0-不是好友，1-是好友
                    if (friendStatus == 0) { //不是好友时，显示加好友按钮
                        sendMsgText.setVisibility(View.GONE);
                        addUserText.setVisibility(View.VISIBLE);
                    } else { //是好友时，显示发消息按钮
                        sendMsgText.setVisibility(View.VISIBLE);
                        addUserText.setVisibility(View.GONE);
                    }
                }
                if (userDetails != null) { //显示用户信息
                    showUserDetails(userDetails);
                } else {
                    // A 200 reply without data still reveals the content area, with the layout's
                    // default values, plus an error toast.
                    contentLayout.setVisibility(View.VISIBLE);
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
                }
            } else if (userDetailsObj.code == 400) {
                // nickname is set only by showUserDetails, so it is still null on a first load.
                if (nickname == null || "".equals(nickname)) { //没有数据
                    nameText.setText("未知用户");
                }
                contentLayout.setVisibility(View.VISIBLE);
            } else if (userDetailsObj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                //退出IM账号
                ImAccountHelper.getInstance().logout(true);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
            }
        }
    }

    /**
     * 请求用户详细数据
     */
    private void requestUserDetails(boolean isShowLoading) {
        // isShowLoading is true for the first load from initData and false for the silent refresh
        // after a friend request is accepted; the parsed UserDetailsObj is handled in getData.
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        // ownUserId lets the server report isfriend and isPaise relative to the viewer.
        map.put("ownUserId", ownUserId);
        map.put("userId", friendId);
        map.put("subject", "3");
        LKLogUtils.e("用户详情的url:" + ServerUrls.doubleGetUserDetailUrl);
        LKPostRequest.getData(mHandler, ServerUrls.doubleGetUserDetailUrl, map, UserDetailsObj.class, isShowLoading);
    }

    /**
     * 显示更多的弹窗
     */
    private void showMoreDialog() {
        // A new dialog is built on every tap and replaces moreDialog; its items route clicks to
        // onClick.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_userdetails_more, null);
        TextView shareView = (TextView) dialogView.findViewById(R.id.tv_dialog_share);
        TextView complainView = (TextView) dialogView.findViewById(R.id.tv_dialog_complain);
        TextView removeView = (TextView) dialogView.findViewById(R.id.tv_dialog_remove);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_dialog_cancel);
        // Share and remove appear only when friendStatus is exactly 1, while complain and cancel
        // are always shown.
        if (friendStatus == 1) { //是好友
            shareView.setVisibility(View.VISIBLE);
            removeView.setVisibility(View.VISIBLE);
        } else { //非好友
            shareView.setVisibility(View.GONE);
            removeView.setVisibility(View.GONE);
        }
        moreDialog = LKDialogUtils.getBottomDialog(this, dialogView, R.style.UserDetailsDialogStyle);
        moreDialog.show();
        shareView.setOnClickListener(this);
        complainView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * 显示解除关系的弹窗
     */
    private void showRemoveDialog() {
        // Second, confirming step before a removal; its buttons are also handled by onClick, which
        // sends the request only on confirmation.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_userdetails_more_remove, null);
        TextView removeView = (TextView) dialogView.findViewById(R.id.tv_remove_dialog_remove);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_remove_dialog_cancel);
        removeDialog = LKDialogUtils.getBottomDialog(this, dialogView, R.style.UserDetailsDialogStyle);
        removeDialog.show();
        removeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_share: //分享到聊天
                // The share card uses nickname and avatarUrl from showUserDetails; if details
                // never loaded those extras are null.
                moreDialog.dismiss();
                Intent intent = new Intent(this, MemberSelectActivity.class);
                intent.putExtra("JUMP_SOURCE", 2);
                intent.putExtra("IM_CARD_ID", friendId);
                intent.putExtra("IM_CARD_NICK", nickname);
                intent.putExtra("IM_CARD_AVATAR", avatarUrl);
                startActivity(intent);
                break;
            case R.id.tv_dialog_complain: //投诉
                moreDialog.dismiss();
                //通过H5投诉
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("H5_TITLE", "投诉");
                intent2.putExtra("H5_URL", ServerUrls.h5ReportUrl);
                intent2.putExtra("USER_ID", friendId);
                intent2.putExtra("COMPLAIN_IS_PERSON", true);
                startActivity(intent2);
                break;
            case R.id.tv_dialog_remove: //解除关系
                // The menu is dismissed before the confirmation dialog opens so the two bottom
                // dialogs are never shown together.
                moreDialog.dismiss();
                showRemoveDialog();
                break;
            case R.id.tv_dialog_cancel:
                moreDialog.dismiss();
                break;
            case R.id.tv_remove_dialog_remove: //确认解除关系
                removeDialog.dismiss();
                removeFriend();
                break;
            case R.id.tv_remove_dialog_cancel:
                removeDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 解除好友关系
     */
    private void removeFriend() {
        // This reads the same "USER_ID" extra that initView stored in friendId and is attached as
        // message.obj; the request itself uses friendId.
        String imFriendId = getIntent().getStringExtra("USER_ID");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String userId = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("friendId", friendId);
        LKLogUtils.e(userId + "==解除好友关系===" + friendId);
        Message message = new Message();
        // The code 10016 is what dataUpdating switches on to recognise this reply.
        message.what = 10016; //解除好友关系返回码
        message.obj = imFriendId;
        // The final true shows a loading indicator while the removal request runs.
        LKPostRequest.getData(mHandler, ServerUrls.imDeleteFriendUrl, params, message, true);
    }

    /**
     * 发送消息
     */
    private void openChat() {
        Intent intent = new Intent(this, SingleChatActivity.class);
        intent.putExtra("USER_ID", friendId);
        intent.putExtra("USER_NICK", nickname);
        intent.putExtra("USER_AVATAR", avatarUrl);
        // JUMP_SOURCE 3 tells SingleChatActivity it was opened from this screen; sharing uses 2
        // for MemberSelectActivity.
        intent.putExtra("JUMP_SOURCE", 3); //跳转的来源
        startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        describeTitle.setVisibility(View.VISIBLE);
        describeTitle.setText("详细资料");
        // The more menu stays hidden until getData confirms the profile belongs to another user.
        expandOptionLayout.setVisibility(View.GONE); //先隐藏更多功能
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        registerAcceptReceiver(); //注册添加到好友成功的广播接收器
        // requestUserDetails reads friendId and ownUserId, so they must be set before initData
        // sends the first request.
        friendId = getIntent().getStringExtra("USER_ID");
        ownUserId = LKPrefUtils.getString("USER_ID", "");
        // IS_SET_JUMP marks arrival from chat settings; with isDeleted it decides whether leaving
        // opens IMActivity.
        isFromIm = getIntent().getBooleanExtra("IS_SET_JUMP", false);
        if (ownUserId.equals(friendId)) { //是自己
            sendMsgText.setVisibility(View.GONE);
            addUserText.setVisibility(View.GONE);
        } else {
            expandTypeImage.setVisibility(View.VISIBLE);
            expandTypeImage.setImageResource(R.mipmap.ic_red_more);
        }
    }

    /**
     * 注册广播-好友添加成功的广播
     */
    private void registerAcceptReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("BROADCAST_USER_ACCEPTADD");
        acceptAddReceiver = new AcceptAddReceiver();
        registerReceiver(acceptAddReceiver, mFilter);
    }

    @Override
    protected void initData() {
        // Shows the loading indicator for the first request; getData then sets up the chat or add
        // button.
        requestUserDetails(true); //请求用户详情，并显示聊天按钮
    }

    /**
     * 切换点赞状态并播放点赞动画
     */
    private void togglePraise() {
        //500毫秒内的重复点击不改变点赞状态
        if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 500) {
            // A rejected click also resets the timestamp, so rapid tapping keeps extending the
            // block; for example clicks at 0, 300 and 700 ms: 0 is accepted, 300 is rejected and
            // restarts the window, and 700 is only 400 ms after that and is rejected too.
            LKToastUtil.showToastShort(this, "你的手速太快了~仿佛单身20年");
            lastClickTime = System.currentTimeMillis();
            return;
        }
        // The animation plays even if userDetails is null, in which case no branch below runs and
        // nothing is sent.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_praise);
        praiseImage.startAnimation(animation);
        if (userDetails != null && "0".equals(userDetails.isPaise)) { //赞一下
            // The count and state change locally before the request, so the screen updates at once
            // whatever the server returns.
            ++userDetails.pointPraise;
            userDetails.isPaise = "1";
            praiseImage.setBackgroundResource(R.mipmap.icon_praise_checked);
            praiseNotifyText.setText("已赞");
            praiseNumberText.setText("" + userDetails.pointPraise);
            requestPraise("1");
        } else if (userDetails != null && "1".equals(userDetails.isPaise)) { //取消赞
            --userDetails.pointPraise;
            userDetails.isPaise = "0";
            praiseImage.setBackgroundResource(R.mipmap.icon_praise_noral);
            praiseNotifyText.setText("赞一下");
            // The stored count can drop below zero, but the display is floored at 0; for example 0
            // decremented to -1 shows "0".
            if (userDetails.pointPraise < 0) {
                praiseNumberText.setText("" + 0);
            } else {
                praiseNumberText.setText("" + userDetails.pointPraise);
            }
            requestPraise("2");
        } else if (userDetails != null) {
            // Any isPaise other than "0" or "1" is treated as not yet praised and is switched to
            // praised.
            ++userDetails.pointPraise;
            userDetails.isPaise = "1";
            praiseImage.setBackgroundResource(R.mipmap.icon_praise_checked);
            praiseNotifyText.setText("已赞");
            praiseNumberText.setText("" + userDetails.pointPraise);
            requestPraise("1");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is created only in initView; unregistering one that was
        // never registered would throw.
        if (acceptAddReceiver != null) {
            unregisterReceiver(acceptAddReceiver);
        }
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        // A failed request still reveals the content area and shows an error toast, as getData's
        // error branches do.
        contentLayout.setVisibility(View.VISIBLE);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    /**
     * 接收已添加为好友的广播
     */
    class AcceptAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A confirmed friend request triggers a silent reload, and getData then swaps the
            // add-friend button for send-message from the new isfriend value.
            if ("BROADCAST_USER_ACCEPTADD".equals(intent.getAction())) {
                requestUserDetails(false);
            }
        }
    }
}
