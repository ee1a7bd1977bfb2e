/*
 * Shows the user's invite code, invite count and earnings, and lets the user share an invite link
 * to QQ, WeChat chat or WeChat Moments, or show it as a QR code. initData fires two GET requests,
 * one for invite statistics and one for share content. getData tells the replies apart by the type
 * of msg.obj. The share fields filled from the second reply feed the dialog and every share call,
 * so the share button does nothing but warn until that reply has set shareUrl. QQ outcomes come
 * back through onActivityResult and the ShareCallback methods. A broadcast receiver, registered in
 * initView and removed in onDestroy, handles WeChat share broadcasts.
 */
package cc.vv.lkdouble.ui.activity.sideslip.invite;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.InviteObj;
import cc.vv.lkdouble.bean.InviteShareObj;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.ui.view.LKChooseView;
import cc.vv.lkdouble.utils.QrCodeUtils;

import tech.galvirix.lk_mobile_sdk.d.c.share.QqShare;
import tech.galvirix.lk_mobile_sdk.d.c.share.ShareCallback;
import tech.galvirix.lk_mobile_sdk.d.c.share.WeChatShare;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKNetUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 邀请有奖界面
 */
@LKContentView(R.layout.activity_invite)
public class InviteActivity extends WhiteSBBaseActivity implements ShareCallback {

    //标题
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    //累计邀请收益
    @LKViewInject(R.id.tv_invite_income)
    private TextView incomeView;
    //邀请码
    @LKViewInject(R.id.tv_invite_code)
    private TextView inviteCodeView;
    //奖励说明
    @LKViewInject(R.id.tv_reward_out)
    private TextView rewardOutView;

    private String userId;
    private String token;
    private String information;
    //奖励金额
    private String rewardText;
    //邀请码
    private String inviteCode;

    /**
     * Filled from the share-content reply; an empty shareUrl means that reply has not arrived or
     * carried no data.
     */
    private String shareUrl;
    private String shareImage;
    private String shareTitle;
    private String shareName;

    /**
     * Kept in a field so onActivityResult can forward the QQ result to the helper from the latest
     * share.
     */
    private QqShare shareHelper;
    private WeChatShare wechatShare;

    //微信分享广播
    private BroadcastReceiver wechatShareReceiver;


    @SuppressWarnings("unused")
    @LKEvent(value = {R.id.ll_back, R.id.tv_invite_income, R.id.tv_reward_rules, R.id.tv_invite_friend})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_invite_friend:
                // Until the share-content reply sets shareUrl, the dialog is not opened and a
                // toast asks the user to try later.
                if(TextUtils.isEmpty(shareUrl)){
                    LKToastUtil.showToastShort(this,"暂无分享内容,稍后再试!");
                }else {
                    showShareDialog();
                }
                break;
            case R.id.tv_invite_income:
                // Tapping the income text opens the invite detail list.
                startActivity(new Intent(InviteActivity.this, InviteListActivity.class));
                break;
            case R.id.tv_reward_rules:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("H5_TITLE", "奖励规则");
                intent.putExtra("H5_URL", ServerUrls.h5RewardRuleUrl);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 设置邀请文案
     *
     * @param view
     * @param reward
     */
    private void setRewardText(TextView view, String reward) {
        // Colors only the reward part red. Example: if string_invite_friends has 4 characters and
        // reward is "10", the span covers characters 4 to 6 of the joined text.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge.
        int length = reward.length();
        String invite = getResources().getString(R.string.string_invite_friends);
        String cash = getResources().getString(R.string.string_invite_cash);

        String allText = invite + reward + cash;
        int lengthOut = invite.length() + length;
        SpannableString spanString = new SpannableString(allText);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spanString.setSpan(span, invite.length(), lengthOut, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanString);
    }

    /**
     * 设置累计收益文案
     *
     * @param number
     * @param income
     */
    private void setIncomeText(String number, String income) {
        // The fixed offsets cover exactly the number and the income only when
        // string_invite_success and string_invite_income each have 5 characters. Example: with
        // number "3" and income "20", the red ranges are 5 to 6 and 11 to 13.
        int numberLengthTemp = number.length();
        int incomeLengthTemp = income.length();

        String success = getResources().getString(R.string.string_invite_success);
        String incomee = getResources().getString(R.string.string_invite_income);
        String money = getResources().getString(R.string.string_invite_money);

        String allTextTemp = success + number + incomee + income + money;

        SpannableString spanStringTemp = new SpannableString(allTextTemp);
        ForegroundColorSpan spanTemp = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan secondTemp = new ForegroundColorSpan(Color.RED);
        //按固定的文案长度定位着色区间
        spanStringTemp.setSpan(spanTemp, 5, numberLengthTemp + 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStringTemp.setSpan(secondTemp, numberLengthTemp + 10,
                numberLengthTemp + 10 + incomeLengthTemp, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        incomeView.setText(spanStringTemp);
    }

    /**
     * 检查网络
     */
    private void checkNetwork() {
        // Only shows a warning; callers carry on with the share whether or not a network is
        // present.
        if (!LKNetUtil.hasNetwork(this)) {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_check_net));
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQq(){
        // A new helper is built for each QQ share, with this activity as the ShareCallback that
        // receives the outcome.
        shareHelper = new QqShare(this,AppConfig.QQ_APP_ID,this);
        shareHelper.shareToQq(shareName,shareTitle,shareUrl,shareImage);
    }

    /**
     * 显示分享
     */
    private void showShareDialog() {
        // The dialog is built fresh on each open and starts on the share options, with the scan
        // layout hidden.
        View shareView = LayoutInflater.from(this).inflate(R.layout.dialog_invite, null);
        final Dialog dialog = LKDialogUtils.getBottomDialog(this, shareView, R.style
                .UserDetailsDialogStyle);
        dialog.show();

        final LinearLayout scanLayout = (LinearLayout) shareView.findViewById(R.id.ll_show_scan);
        final LinearLayout shareLayout = (LinearLayout) shareView.findViewById(R.id.ll_show_share);
        scanLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.VISIBLE);

        final LKChooseView qqView = (LKChooseView) shareView.findViewById(R.id.milv_qq);
        final LKChooseView wechatView = (LKChooseView) shareView.findViewById(R.id.milv_wechat);
        final LKChooseView friendsView = (LKChooseView) shareView.findViewById(R.id.milv_friends);
        final LKChooseView faceView = (LKChooseView) shareView.findViewById(R.id.milv_face_to_face);

        qqView.setTvContent(getResources().getString(R.string.string_share_qq));
        wechatView.setTvContent(getResources().getString(R.string.string_share_wechat));
        friendsView.setTvContent(getResources().getString(R.string.string_share_friends));
        faceView.setTvContent(getResources().getString(R.string.string_face_to_face));

        qqView.setImgBackground(R.mipmap.icon_invite_qq);
        wechatView.setImgBackground(R.mipmap.icon_invite_wechat);
        friendsView.setImgBackground(R.mipmap.icon_invite_friends);
        faceView.setImgBackground(R.mipmap.icon_invite_face);

        TextView cancel = (TextView) shareView.findViewById(R.id.tv_cancel);
        TextView reward = (TextView) shareView.findViewById(R.id.tv_invite_reward);
        ImageView twoCodeView = (ImageView) shareView.findViewById(R.id.iv_two_code);

        if (!TextUtils.isEmpty(shareUrl)) {
            // The QR code encodes the share link at size 100.
            twoCodeView.setImageBitmap(QrCodeUtils.createQrBitmap(this, shareUrl, 100));

        } else {
            twoCodeView.setImageBitmap(QrCodeUtils.createQrBitmap(this,
                    "https://www.baidu.com", 100));
        }

        if (!TextUtils.isEmpty(rewardText)) {
            setRewardText(reward, rewardText);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share option cancels the dialog before starting its share.
                dialog.cancel();
                shareToQq();
            }
        });


        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                checkNetwork();
                wechatShare = new WeChatShare(InviteActivity.this, AppConfig.WECHAT_APP_ID);
                LKLogUtils.e("==="+shareName+"===="+shareTitle+"==="+shareUrl+"==="+shareImage);
                // The chat and Moments options make the same call apart from the fifth argument.
                // WeChat shares do not use ShareCallback; the receiver from registerShareReceiver
                // shows a toast when a BROADCAST_WECHAT_SHARE intent arrives with code wechat or
                // friends.
                wechatShare.shareWebpage(shareName, shareTitle, shareUrl, shareImage, 0, 100, 100);
            }
        });
        friendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                checkNetwork();
                wechatShare = new WeChatShare(InviteActivity.this, AppConfig.WECHAT_APP_ID);
                wechatShare.shareWebpage(shareName, shareTitle, shareUrl, shareImage, 1, 100, 100);
            }
        });
        faceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Face to face keeps the dialog open and swaps its share options for the scan
                // layout.
                scanLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 注册广播接收者(接收微信分享的反馈广播)
     */
    private void registerShareReceiver() {
        //注册广播接收者
        wechatShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // Only these two code values produce a toast; any other code is ignored.
                if (intent != null && intent.getAction().equals("BROADCAST_WECHAT_SHARE")) {
                    String code = intent.getStringExtra("code");
                    if ("wechat".equals(code)) {
                        LKToastUtil.showToastShort(InviteActivity.this, "微信分享");
                    } else if ("friends".equals(code)) {
                        LKToastUtil.showToastShort(InviteActivity.this, "朋友圈分享");
                    }

                }
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_WECHAT_SHARE");
        // The field is cleared after unregistering in onDestroy, so a second unregister is
        // skipped.
        registerReceiver(wechatShareReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        super.initView();
        // Registering here pairs with the unregister in onDestroy.
        registerShareReceiver();
        titleView.setText(getResources().getString(R.string.string_label_invite_reward));
        titleView.setVisibility(View.VISIBLE);

        // The stored invite code is shown at once and is also the key for the share-content
        // request, so it must be read before initData runs.
        inviteCode = LKPrefUtils.getString("USER_INVITE_CODE", "");
        inviteCodeView.setText(inviteCode);
    }

    @Override
    protected void initData() {
        userId = LKPrefUtils.getString("USER_ID", "");
        token = LKPrefUtils.getString("USER_TOKEN", "");

        LKLogUtils.e("获取邀请界面信息接口的url：" + ServerUrls.doubleFunctionInviteUrl);
        // The user id goes into the path and the token into the query string.
        String inviteUrl = ServerUrls.doubleFunctionInviteUrl + userId + "?token=" + token;
        LKGetRequest.getData(mHandler, inviteUrl, InviteObj.class, false);

        // Uses the invite code from preferences, since the invite reply that carries the server's
        // code may arrive later.
        String shareUrlTemp = ServerUrls.doubleFunctionGetShareContentUrl + inviteCode + "?token=" + token;
        LKLogUtils.e("获取h5分享链接的url：" + ServerUrls.doubleFunctionGetShareContentUrl + inviteCode);
        // Both requests post into mHandler on their own, so their replies can arrive in either
        // order.
        LKGetRequest.getData(mHandler, shareUrlTemp, InviteShareObj.class, false);
    }

    @Override
    protected void getData(Message msg) {
        if (msg.obj instanceof InviteObj) {
            InviteObj obj = (InviteObj) msg.obj;
            LKLogUtils.e("获取邀请界面信息的code：" + obj.code);
            LKLogUtils.e("获取邀请界面信息的data：" + obj.data);
            if (obj.code == 200) {
                InviteObj.InviteInfoObj data = obj.data;
                if (data != null) {
                    String invitedCode = data.invitedCode;
                    int invitedNum = data.invitedNum;
                    // Income and reward are cast to int, so they show as whole numbers.
                    int invitedIncome = (int) data.invitedIncome;
                    information = data.information;
                    int reward = (int) data.invitedReward;
                    rewardText = reward + "";

                    // The server's invite code replaces the one read from preferences.
                    inviteCodeView.setText(invitedCode);
                    setIncomeText(invitedNum + "", invitedIncome + "");

                    setRewardText(rewardOutView, rewardText);
                    rewardOutView.setText("您将获得" + rewardText + "元奖励");
                }
            } else if (obj.code == 505) {
                // Code 505 shows the token-error message and logs the IM account out.
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastShort(this, "服务器出错");
            }
        } else if (msg.obj instanceof InviteShareObj) {
            InviteShareObj obj = (InviteShareObj) msg.obj;
            LKLogUtils.e("获取h5分享链接的接口的code：" + obj.code);
            LKLogUtils.e("获取h5分享链接的接口的data：" + obj.data);
            if (obj.code == 200) {
                InviteShareObj.ShareInfoObj data = obj.data;
                if (data != null) {
                    // These four fields feed the QR code and every share call. If data is null
                    // they stay as they were and sharing stays blocked.
                    shareUrl = data.textAddress;
                    shareImage = data.textImg;
                    shareName = data.textName;
                    shareTitle = data.textTitle;
                }
            } else if (obj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else if (obj.code != 400) {
                LKToastUtil.showToastShort(this, "请求服务器出错");
            }
        }
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
    }

    @Override
    protected void requestFail(Message msg) {
        // Nothing is retried; if the share-content request failed, shareUrl stays empty and
        // sharing stays unavailable.
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //QQ分享回调
        if (shareHelper != null) {
            // Forwards only when a QQ share was started here, since shareHelper is set only in
            // shareToQq.
            shareHelper.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播接收者
        if (wechatShareReceiver != null) {
            this.unregisterReceiver(wechatShareReceiver);
            wechatShareReceiver = null;
        }
    }

    @Override
    public void onShareCancel() {
        // The QqShare built in shareToQq is given this activity as its ShareCallback and reports
        // cancel, error and success to these three methods.
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_cancel_share));
    }

    @Override
    public void onShareError(String error) {
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_failed_share));
    }

    @Override
    public void onShareSuccess(String success) {
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_success_share));
    }

}
