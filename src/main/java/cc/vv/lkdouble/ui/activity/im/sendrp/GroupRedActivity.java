/*
 * Screen for sending a red packet to a group chat, in either a fixed-amount mode (type "4", amount
 * per packet × count) or a random mode (type "3", one total split across the count). Two text
 * watchers keep a formatted total and the canSend flag in step with the money and count inputs,
 * and the send click checks the stored balance before opening a bottom password popup. The popup
 * either collects and confirms a new payment password, which it posts first and then sends on
 * success, or it takes the existing password and posts the packet directly. Server replies and
 * delayed handler messages arrive in getData and dataUpdating, which update the popup state, the
 * stored balance, and finally return an IMObj to the caller.
 */
package cc.vv.lkdouble.ui.activity.im.sendrp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.DoubleObj;
import cc.vv.lkdouble.bean.RPSendGroupObj;
import cc.vv.lkdouble.bean.RewardInfo;
import cc.vv.lkdouble.bean.im.IMObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.listener.ActionListener;
import cc.vv.lkdouble.ui.activity.base.RedSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.setting.AccountVerificationActivity;
import cc.vv.lkdouble.ui.view.PasswordView;
import cc.vv.lkdouble.utils.CountInputFilter;
import cc.vv.lkdouble.utils.InputLimiter;
import cc.vv.lkdouble.utils.KeyboardUtils;
import cc.vv.lkdouble.utils.MoneyInputFilter2;

import java.math.BigDecimal;
import java.util.HashMap;

import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 群聊红包
 */
@LKContentView(R.layout.activity_group_red)
public class GroupRedActivity extends RedSBBaseActivity {

    @LKViewInject(R.id.rl_group_rp_parent)
    private RelativeLayout rootLayout; // 全局布局

    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitleText; // 页面标题

    @LKViewInject(R.id.rl_group_rp) // 总金额布局
    private RelativeLayout moneyLayout;
    @LKViewInject(R.id.tv_group_money_title)
    private TextView moneyTitleText; // 总金额标题/单个红包文本
    @LKViewInject(R.id.et_input_money_group_count)
    private EditText moneyInput; // 输入红包金额
    @LKViewInject(R.id.et_input_group_num)
    private EditText groupNumInput; // 输入红包数量
    @LKViewInject(R.id.et_group_leave_msg)
    private EditText leaveMsgInput; // 输入留言文本
    @LKViewInject(R.id.tv_fixe_random_title)
    private TextView randomTitleText; // 拼手气-固定金额标题
    @LKViewInject(R.id.tv_fixe_random_click)
    private TextView randomClickText; // 拼手气-固定金额点击文本
    @LKViewInject(R.id.tv_total_money)
    private TextView totalMoneyText; // 合计
    /**
     * Shown only in random mode; switchRedPacketMode toggles it with the mode.
     */
    @LKViewInject(R.id.tv_pin)
    private TextView pinText;
    @LKViewInject(R.id.tv_group_send_red)
    private TextView sendButton; // 塞钱进红包/发红包
    @LKViewInject(R.id.rl_send_group_rpalpha)
    private RelativeLayout sendAlphaLayout; // 背景透明度渐变框

    /**
     * These three extras come from the launching Intent in initView and are passed back inside the
     * IMObj built by finishWithResult.
     */
    private String groupId; // 群id
    private String groupNick; // 群名称
    private String groupAvatar; // 群头像

    /**
     * Starts true to match the initial redPacketType "4"; each toggle flips both together.
     */
    private boolean isFixedMode = true; // 是否为拼手气-固定金额模式
    /**
     * Only the afterTextChanged watchers set this to true, and only after the money text passes
     * isMoney and the count passes isNumber and the range checks. The send click relies on that
     * before parsing either field.
     */
    private boolean canSend; // 是否发送
    private Animation slideInAnimation; // 滑入动画

    // popuwindow和password
    private PopupWindow popupWindow;
    /**
     * Passed to passwordView.setTitleInput: 0 when no password is stored yet (first entry), 2
     * after the first entry is taken (confirmation), 1 when an existing password is entered to
     * pay.
     */
    private int passwordState;
    private PasswordView passwordView;
    private View popupView;
    /**
     * Holds the first entry of a new password until the second entry arrives for comparison.
     */
    private String firstPassword;
    /**
     * Also used as the payment password when dataUpdating sends the packet right after a new
     * password is saved.
     */
    private String confirmPassword;
    /**
     * Chooses between storing the first entry and comparing the second one. A 10202 message sets
     * it back to true, and 10203 sets it to false.
     */
    private boolean isFirstPasswordEntry = true;

    /**
     * Both filters get the balance that was stored when initData ran; switchRedPacketMode writes
     * their mode field (0 fixed, 1 random).
     */
    private MoneyInputFilter2 moneyFilter;
    private CountInputFilter countFilter;

    private String redPacketType; // 红包类型
    /**
     * In fixed mode this is the amount of each packet; in random mode it holds the entered total,
     * which is sent unchanged.
     */
    private double singleMoney; // 单个红包
    private int packetCount; // 红包数量
    private String leaveMessage; // 红包留言
    /**
     * Computed at send-click time from singleMoney × packetCount. It is sent only in fixed mode,
     * both from the popup callback and after a new password is saved.
     */
    private double totalAmount; // 总金额=单个金额*数量


    /**
     * Reads the group extras and builds the animation and password popup once per screen. It also
     * sets the default fixed-mode type and caps the leave message at 30 characters.
     */
    @Override
    protected void initView() {
        super.initView();
        describeTitleText.setVisibility(View.VISIBLE);
        describeTitleText.setText(getResources().getString(R.string.string_title_group_money));

        groupId = getIntent().getStringExtra("GROUP_ID");
        groupNick = getIntent().getStringExtra("GROUP_NICK");
        groupAvatar = getIntent().getStringExtra("GROUP_AVATAR");

        // initialize a slideInAnimatioin
        initAnimation();
        // Must run before any send click, because the click handler shows popupWindow directly.
        initPasswordView();

        redPacketType = "4";

        // 限制留言输入
        InputLimiter.getInstance().limitLength(this, leaveMsgInput, 30);
    }

    /**
     * Refreshes the balance from the server and attaches the input filters and watchers. The
     * filters receive the USER_MONEY value stored at this moment.
     */
    @Override
    protected void initData() {
        requestRewardInfo();

        // The default "0" covers an absent value. As a primitive, the parsed balance handed to the
        // filters does not change when getData later stores a newer USER_MONEY.
        double totalMoney = Double.parseDouble(LKPrefUtils.getString("USER_MONEY", "0"));
        moneyFilter = new MoneyInputFilter2(totalMoney, moneyInput, groupNumInput);
        InputFilter[] filters = {moneyFilter};
        moneyInput.setFilters(filters);

        // The count filter gets the same balance and both EditTexts, so it can weigh the count
        // against the entered money.
        countFilter = new CountInputFilter(totalMoney, moneyInput, groupNumInput);
        InputFilter[] countFilters = {countFilter};
        groupNumInput.setFilters(countFilters);

        // Watchers are attached after the filters, so the text they see has already passed the
        // filters.
        initTextWatchers();
    }

    /**
     * 点击监听
     *
     * @param v
     */
    @LKEvent({2131558673, 2131558612, 2131558613, 2131558599, 2131558600, 2131558604, 2131558592})
    private void onClick2(final View v) {
        // Dispatches by view id; only the listed ids reach this handler.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // Both branches play the same slide-in on the money row. switchRedPacketMode then
            // clears both inputs, so no amount carries over between modes.
            case R.id.tv_fixe_random_click: // 拼手气-固定模式切换
                if (isFixedMode) { // 切换到拼手气模式
                    isFixedMode = false;
                    redPacketType = "3";
                    moneyLayout.startAnimation(slideInAnimation);
                    switchRedPacketMode();
                } else { // 切换到固定金额模式
                    isFixedMode = true;
                    redPacketType = "4";
                    moneyLayout.startAnimation(slideInAnimation);
                    switchRedPacketMode();
                }
                break;
            case R.id.rl_group_rp: // 输入群金额
                KeyboardUtils.showKeyboard(moneyInput, this);
                break;
            case R.id.rl_group_rp_number: // 输入红包数量
                KeyboardUtils.showKeyboard(groupNumInput, this);
                break;
            case R.id.rl_group_leavemsg: // 输入留言文本
                KeyboardUtils.showKeyboard(leaveMsgInput, this);
                break;
            // The fields are read every time, but nothing happens unless the watchers have set
            // canSend.
            case R.id.tv_group_send_red: // 发送/塞进红包
                String groupMoney = moneyInput.getText().toString().trim();
                String count = groupNumInput.getText().toString().trim();
                leaveMessage = leaveMsgInput.getText().toString().trim();

                if (canSend) {
                    KeyboardUtils.hideSoftInput(this);
                    if (TextUtils.isEmpty(leaveMessage)) {
                        // Default greeting used when the message is blank; dataUpdating applies
                        // the same default on its own path.
                        leaveMessage = "恭喜发财,大吉大利";
                    }
                    // Both texts have already passed the watcher checks, and the count is at most
                    // 100, so these parses work on validated strings.
                    singleMoney = Double.parseDouble(groupMoney);
                    packetCount = Integer.parseInt(count);
                    passwordState = 0;
                    // Example: single 0.1, count 3 gives totalAmount 0.3 through the BigDecimal
                    // product, not the 0.30000000000000004 that a plain double multiplication
                    // would give.
                    totalAmount = add(singleMoney, packetCount);

                    // 检查账户余额
                    double balance = Double.parseDouble(LKPrefUtils.getString
                            ("USER_MONEY", "0"));
                    if (isFixedMode) {
                        // Example: balance 10, 3.5 × 3 = 10.5, so the toast shows and the popup
                        // stays closed.
                        if (balance < singleMoney * packetCount) {
                            LKToastUtil.showToastShort(this, "账户余额不足");
                            return;
                        }
                    } else {
                        // In random mode the entered amount is the total. Example: balance 5 and
                        // total 6 is rejected, and total 0.05 over 10 packets gives 0.005 per
                        // packet, which is also rejected.
                        if (singleMoney > balance || (singleMoney / packetCount) < 0.01) {
                            LKToastUtil.showToastShort(this, "账户余额不足");
                            return;
                        }
                    }
                    // The popup sits at the bottom of the root layout, and sendAlphaLayout is
                    // shown behind it. Every dismissal hides it again through the dismiss
                    // listener.
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    sendAlphaLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // 操作密码
    private void initPasswordView() {
        // Read once, when the popup is built. onStartWith decides between setting a new password
        // and paying from this captured value until requestFail rebuilds the popup.
        final String withdrawPassword = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD",
                "0");
        // 设置密码输入框的显示状态
        if ("0".equals(withdrawPassword)) {
            passwordState = 0;
        } else {
            passwordState = 1;
        }

        popupView = getLayoutInflater().inflate(R.layout.layout_password, null);
        RelativeLayout topLayout = (RelativeLayout) popupView.findViewById(R.id.rl_pop_top);
        passwordView = (PasswordView) popupView.findViewById(R.id.pwd_view);
        passwordView.setTitleInput(passwordState);
        // Fixed at 372dp high and full width. Focus and outside touch are enabled afterwards, so
        // the popup can take key input and be dismissed by tapping outside.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                LKCommonUtils.dip2px(this, 372), false);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The ActionListener carries three callbacks: onStart closes the popup, onStartWith
        // receives a completed password entry, and onStop opens the change-password flow.
        passwordView.setOnFinishInput(new ActionListener() {
            @Override
            public void onStart() {
                popupWindow.dismiss();
                passwordView.hideLoading();
                sendAlphaLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStartWith(String startWith) {
                // No stored password: the first entry is kept, and the second must match it before
                // anything is sent.
                if ("0".equals(withdrawPassword)) {
                    if (isFirstPasswordEntry) {
                        firstPassword = startWith;
                        isFirstPasswordEntry = false;
                        // dataUpdating handles 10200 by clearing the field and switching the title
                        // to state 2 for the confirmation entry.
                        mHandler.sendEmptyMessage(10200);
                    } else {
                        confirmPassword = startWith;
                        // firstPassword was set by the previous call. A mismatch shows an error,
                        // and 10202 restarts from the first entry after 1.5 seconds.
                        if (firstPassword.equals(confirmPassword)) {
                            passwordView.showLoading();
                            // uid, token, password

                            String uId = LKPrefUtils.getString("USER_ID", "");
                            String token = LKPrefUtils.getString("USER_TOKEN", "");
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("uid", uId);
                            param.put("token", token);
                            // The reply returns to dataUpdating under what = 10201, with the
                            // status in arg2. The packet is sent only after a 200 status.
                            param.put("password", confirmPassword);
                            Message msg = new Message();
                            msg.what = 10201;
                            LKPostRequest.getData(mHandler, ServerUrls.doublePayAddPwdUrl, param,
                                    msg, false);

                        } else {
                            passwordView.showResult(false, "两次密码输入不一致");
                            mHandler.sendEmptyMessageDelayed(10202, 1500);
                        }
                    }
                } else {
                    // An existing password is used directly as the payment password for the send.
                    passwordState = 1;
                    passwordView.showLoading();

                    // Fixed mode sends the multiplied total, and random mode sends the entered
                    // total. The server receives the whole amount either way.
                    if (isFixedMode) {
                        sendRedPacket(leaveMessage, totalAmount, redPacketType,
                                packetCount, startWith);
                    } else {
                        sendRedPacket(leaveMessage, singleMoney, redPacketType,
                                packetCount, startWith);
                    }
                }
            }

            @Override
            public void onStop() {
                // Read again here, not from the captured value, so a password saved earlier on
                // this screen counts.
                final String pwd = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
                if ("0".equals(pwd)) {
                    LKToastUtil.showToastShort(GroupRedActivity.this,
                            "您还未设置密码");
                } else {
                    popupWindow.dismiss();
                    passwordView.hideLoading();
                    // The extra marks the verification screen as being opened to change the
                    // payment password.
                    Intent passIntent = new Intent(GroupRedActivity.this,
                            AccountVerificationActivity.class);
                    passIntent.putExtra("UPDATE_PAY_PASSWORD", "UPDATE_PAY_PASSWORD");
                    startActivity(passIntent);
                }
            }
        });
        // Tapping the popup's top area closes it the same way onStart does.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                passwordView.hideLoading();
                sendAlphaLayout.setVisibility(View.GONE);
            }
        });
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 不穿透点击事件
            }
        });
        // Every dismissal clears the entered digits and hides the dimmed layer, whatever caused
        // it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                passwordView.clearInput();
                sendAlphaLayout.setVisibility(View.GONE);
            }
        });
    }

    // 发送红包
    private void sendRedPacket(String leaveWords, double totalRpMoney,
                               String redPacketType, int totalCount, String inputpassword) {
        String uId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", uId);
        param.put("token", token);
        param.put("paketName", leaveWords); // 留言
        param.put("redpaketMoney", totalRpMoney); // 红包金额
        param.put("paketType", redPacketType); // 红包类型
        param.put("paketServings", totalCount); // 红包数量
        param.put("password", inputpassword);

        // Keys are sent as spelled here; the server reply is parsed into RPSendGroupObj.
        LKPostRequest.getData(mHandler, ServerUrls.redpaketSaveUserRedpaketUrl, param,
                RPSendGroupObj.class, false);
        sendButton.setClickable(false);
    }

    // 操作完之后的结果
    private void finishWithResult(String leaveMessage, String packetType, String redpacketId) {
        IMObj imObj = new IMObj(groupId, groupAvatar, groupNick, "1", 6);
        imObj.redEnvDesc = leaveMessage; // 祝福语
        imObj.redEnvID = redpacketId; // 红包id
        // Type "4" (fixed) becomes "0" and "3" (random) becomes "1" in the chat message; any other
        // type leaves redEnvType unset.
        if ("4".equals(packetType)) {
            imObj.redEnvType = "0";
        } else if ("3".equals(packetType)) {
            imObj.redEnvType = "1";
        }

        popupWindow.dismiss();
        Intent intent = new Intent();
        intent.putExtra("IMOBJ", imObj);
        // The caller gets RESULT_OK and the IMObj under "IMOBJ", then the screen finishes.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 单个金额
     * @param v2 数量
     * @return 两个参数的积
     */
    public static double add(double v1, int v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Integer.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    // 切换红包模式
    private void switchRedPacketMode() {

        // Both branches reset both inputs and disable sending. Clearing the text fires both
        // watchers, which recompute the total and the button state as well.
        if (isFixedMode) { // 固定金额
            // The filters read this mode value, so it must change before the inputs are edited
            // again.
            moneyFilter.mode = 0;
            countFilter.mode = 0;
            randomTitleText.setText(getResources().getString(R.string.string_rp_fixed));
            randomClickText.setText(getResources().getString
                    (R.string.string_rp_fixed_switch));
            moneyTitleText.setText(getResources().getString(R.string
                    .string_lable_single));
            pinText.setVisibility(View.GONE);
            groupNumInput.setText("");
            groupNumInput.setHint("输入个数");
            moneyInput.setText("");
            moneyInput.setHint("输入金额");
            canSend = false;
            sendButton.setClickable(false);

        } else { // 拼手气
            moneyFilter.mode = 1;
            countFilter.mode = 1;
            randomTitleText.setText(getResources().getString(R.string.string_rp_random));
            randomClickText.setText(getResources().getString
                    (R.string.string_rp_random_switch));
            moneyTitleText.setText(getResources().getString(R.string
                    .string_lable_total));
            pinText.setVisibility(View.VISIBLE);
            groupNumInput.setText("");
            groupNumInput.setHint("输入个数");
            moneyInput.setText("");
            moneyInput.setHint("输入金额");
            canSend = false;
            sendButton.setClickable(false);
        }
    }

    // 滑入动画
    private void initAnimation() {
        // The single animation instance is reused for every mode toggle.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // 监听输入改变
    private void initTextWatchers() {
        // The money watcher formats the total label in onTextChanged and decides whether sending
        // is allowed in afterTextChanged.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are read fresh on each change, so the total reflects the count as
                // well as the changed money text.
                String money = moneyInput.getText().toString().trim();
                String number = groupNumInput.getText().toString().trim();
                if (isFixedMode) { // 当前为拼手气-固定金额模式
                    // In fixed mode this branch tests the change text s; the random branch below
                    // tests the trimmed money instead.
                    if (!TextUtils.isEmpty(s.toString())) {
                        if (!PasswordValidator.isMoney(s.toString())) {
                            totalMoneyText.setText("￥0.00");
                        } else {
                            // A trailing dot (e.g. "3.") leaves the label as it was until a digit
                            // follows.
                            if (money.endsWith(".")) {

                            } else {
                                double groupMoney = Double.parseDouble(money);
                                if (PasswordValidator.isNumber(number)) {
                                    int groupNumber = Integer.parseInt(number);
                                    // A zero count leaves the previous label in place; nothing is
                                    // written.
                                    if (groupNumber > 0) {
                                        // 总红包金额
                                        String groupTotalMoney = "" + add(groupMoney, groupNumber);

                                        LKLogUtils.e("红包金额===m" + groupTotalMoney);
                                        if (groupMoney > 0) {
                                            // With no dot in the money, the label is the integer
                                            // product plus ".00". Example: "5" × 3 gives "￥15.00".
                                            if (money.indexOf(".") == -1) {
                                                String totalMoney = "" + (int) (groupMoney
                                                        * groupNumber);
                                                totalMoneyText.setText("￥" + totalMoney + ".00");
                                            } else {
                                                // With a dot, the BigDecimal product's string is
                                                // split at the point and cut to two decimals without
                                                // rounding. Examples: 2.5 × 3 = 7.5 gives "￥7.50",
                                                // and 1.25 × 3 = 3.75 gives "￥3.75".
                                                String str[] = groupTotalMoney.split("\\.");
                                                if (str.length == 2) {
                                                    if (str[1].length() >= 2) {
                                                        String money2 = str[1].substring(0, 2);
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + money2);
                                                    } else {
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + str[1] + 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        totalMoneyText.setText("￥0.00");
                    }
                } else { // 当前为拼手气模式
                    // Random mode shows the entered total itself, not a product with the count.
                    if (!TextUtils.isEmpty(money)) {
                        if (!PasswordValidator.isMoney(s.toString())) {
                            totalMoneyText.setText("￥0.00");
                        } else {
                            if (money.endsWith(".")) {

                            } else {
                                double groupMoney = Double.parseDouble(money);
                                if (PasswordValidator.isNumber(number)) {
                                    int groupNumber = Integer.parseInt(number);
                                    if (groupNumber > 0) {
                                        String groupTotalMoney = "" + groupMoney;

                                        if (groupMoney > 0) {
                                            if (money.indexOf(".") == -1) {
                                                // Multiplying and dividing by 10, then casting,
                                                // keeps only the integer part. Example: "20" gives
                                                // "￥20.00".
                                                String totalMoney = "" + (int) (groupMoney * 10 /
                                                        10);
                                                totalMoneyText.setText("￥" + totalMoney + ".00");
                                            } else {
                                                // Same two-decimal cut as fixed mode, applied to the
                                                // entered total. Example: "12.5" gives "￥12.50".
                                                String str[] = groupTotalMoney.split("\\.");
                                                if (str.length == 2) {
                                                    if (str[1].length() >= 2) {
                                                        String money2 = str[1].substring(0, 2);
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + money2);
                                                    } else {
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + str[1] + 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        totalMoneyText.setText("￥0.00");
                    }
                }
            }

            // Runs after each money edit. Any failed check disables sending and sets the grey
            // background, and passing every check sets canSend, makes the button clickable and
            // sets the active selector.
            @Override
            public void afterTextChanged(Editable s) {

                String number = groupNumInput.getText().toString().trim();
                String money = moneyInput.getText().toString().trim();
                // 判断红包余额
                if (!PasswordValidator.isMoney(money)) {
                    sendButton.setBackgroundResource(R.drawable.rp_btn);
                    canSend = false;
                    sendButton.setClickable(false);
                } else {
                    // A trailing dot is still being typed, so sending stays off.
                    if (money.endsWith(".")) {
                        sendButton.setBackgroundResource(R.drawable.rp_btn);
                        canSend = false;
                        sendButton.setClickable(false);
                    } else {
                        if (!PasswordValidator.isNumber(number)) {
                            sendButton.setBackgroundResource(R.drawable.rp_btn);
                            canSend = false;
                            sendButton.setClickable(false);
                        } else {
                            // Both values are parsed as float only for these comparisons; the send
                            // click parses them again as double and int.
                            float groupNumber = Float.parseFloat(number);

                            float groupMoney = Float.parseFloat(money);
                            // More than 100 packets is rejected, and the toast repeats on every
                            // edit while the count stays above 100.
                            if (groupNumber > 100) {
                                canSend = false;
                                sendButton.setBackgroundResource(R.drawable.rp_btn);
                                sendButton.setClickable(false);
                                LKToastUtil.showToastLong(GroupRedActivity.this, "红包数量不能超过100");
                            } else {
                                if (!isFixedMode) {
                                    // Random mode needs at least 0.01 per packet. Example: 0.05
                                    // over 6 packets is about 0.0083, so it is rejected with the
                                    // toast; 0.06 over 6 passes.
                                    if (groupNumber <= 0 || groupMoney / groupNumber < 0.01f) {
                                        sendButton.setBackgroundResource(R.drawable.rp_btn);
                                        LKToastUtil.showToastLong(GroupRedActivity.this,
                                                "单个红包最低不能小于0.01元");
                                        canSend = false;
                                        sendButton.setClickable(false);
                                    } else {
                                        canSend = true;
                                        sendButton.setClickable(true);
                                        sendButton.setBackgroundResource(R.drawable
                                                .selector_im_btnstatus);
                                    }
                                } else {
                                    // Fixed mode needs each packet to be at least 0.01 and a
                                    // positive count. No toast is shown here, only the disabled
                                    // button.
                                    if (groupMoney < 0.01f || groupNumber <= 0) {
                                        sendButton.setBackgroundResource(R.drawable.rp_btn);
                                        canSend = false;
                                        sendButton.setClickable(false);
                                    } else {
                                        canSend = true;
                                        sendButton.setClickable(true);
                                        sendButton.setBackgroundResource(R.drawable
                                                .selector_im_btnstatus);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // The count watcher mirrors the money watcher's label formatting. Its afterTextChanged
        // also rejects an empty count, an empty money field and a literal "0" count before the
        // shared range checks.
        groupNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is still computed from the money field; the count only enters as the
                // multiplier in fixed mode.
                String money = moneyInput.getText().toString().trim();
                String number = groupNumInput.getText().toString().trim();
                if (isFixedMode) { // 当前为拼手气-固定金额模式
                    if (!TextUtils.isEmpty(money)) {
                        if (!PasswordValidator.isMoney(s.toString())) {
                            totalMoneyText.setText("￥0.00");
                        } else {
                            if (money.endsWith(".")) {

                            } else {
                                double groupMoney = Double.parseDouble(money);
                                if (PasswordValidator.isNumber(number)) {
                                    int groupNumber = Integer.parseInt(number);
                                    if (groupNumber > 0) {
                                        // 总红包金额
                                        String groupTotalMoney = "" + add(groupMoney, groupNumber);
                                        if (groupMoney > 0) {
                                            if (money.indexOf(".") == -1) {
                                                String totalMoney = "" + (int) (groupMoney
                                                        * groupNumber);
                                                totalMoneyText.setText("￥" + totalMoney + ".00");
                                            } else {
                                                String str[] = groupTotalMoney.split("\\.");
                                                if (str.length == 2) {
                                                    if (str[1].length() >= 2) {
                                                        String money2 = str[1].substring(0, 2);
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + money2);
                                                    } else {
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + str[1] + 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        totalMoneyText.setText("￥0.00");
                    }
                } else { // 当前为拼手气模式
                    if (!TextUtils.isEmpty(money)) {
                        if (!PasswordValidator.isMoney(s.toString())) {
                            totalMoneyText.setText("￥0.00");
                        } else {
                            if (money.endsWith(".")) {

                            } else {
                                double groupMoney = Double.parseDouble(money);
                                if (PasswordValidator.isNumber(number)) {
                                    int groupNumber = Integer.parseInt(number);
                                    if (groupNumber > 0) {
                                        // Random mode ignores the count for the label apart from
                                        // requiring it to be positive.
                                        String groupTotalMoney = "" + groupMoney;
                                        if (groupMoney > 0) {
                                            if (money.indexOf(".") == -1) {
                                                String totalMoney = "" + (int) (groupMoney * 10 /
                                                        10);
                                                totalMoneyText.setText("￥" + totalMoney + ".00");
                                            } else {
                                                String str[] = groupTotalMoney.split("\\.");
                                                if (str.length == 2) {
                                                    if (str[1].length() >= 2) {
                                                        String money2 = str[1].substring(0, 2);
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + money2);
                                                    } else {
                                                        totalMoneyText.setText("￥" + str[0] +
                                                                "." + str[1] + 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        totalMoneyText.setText("￥0.00");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                String number = groupNumInput.getText().toString().trim();
                String money = moneyInput.getText().toString().trim();
                // An empty or non-numeric count disables sending before the money is looked at.
                if (TextUtils.isEmpty(number) || !PasswordValidator.isNumber(number)) {
                    canSend = false;
                    sendButton.setBackgroundResource(R.drawable.rp_btn);
                    sendButton.setClickable(false);
                } else {

                    if (TextUtils.isEmpty(money)) {
                        canSend = false;
                        sendButton.setBackgroundResource(R.drawable.rp_btn);
                        sendButton.setClickable(false);
                    } else {
                        // 判断数量
                        if ("0".equals(number)) {
                            sendButton.setBackgroundResource(R.drawable.rp_btn);
                            canSend = false;
                            sendButton.setClickable(false);
                        } else {
                            // 判断数量和金额的关系
                            if (!PasswordValidator.isMoney(money)) {
                                sendButton.setBackgroundResource(R.drawable.rp_btn);
                                canSend = false;
                                sendButton.setClickable(false);
                            } else {
                                float groupNumber = Float.parseFloat(number);

                                float groupMoney = Float.parseFloat(money);
                                // Same 100-packet cap and toast as in the money watcher, so either
                                // field can trip it.
                                if (groupNumber > 100) {
                                    canSend = false;
                                    sendButton.setBackgroundResource(R.drawable.rp_btn);
                                    sendButton.setClickable(false);
                                    LKToastUtil.showToastLong(GroupRedActivity.this, "红包数量不能超过100");
                                } else {
                                    if (!isFixedMode) {
                                        // Same 0.01-per-packet rule as the money watcher. Example:
                                        // total 1 over 100 packets is exactly 0.01, which passes.
                                        if (groupNumber <= 0 || groupMoney / groupNumber < 0.01f) {
                                            sendButton.setBackgroundResource(R.drawable.rp_btn);
                                            LKToastUtil.showToastLong(GroupRedActivity.this,
                                                    "单个红包最低不能小于0.01元");
                                            canSend = false;
                                            sendButton.setClickable(false);
                                        } else {
                                            canSend = true;
                                            sendButton.setClickable(true);
                                            sendButton.setBackgroundResource(R.drawable
                                                    .selector_im_btnstatus);
                                        }
                                    } else {
                                        // Same fixed-mode minimum as the money watcher.
                                        if (groupMoney < 0.01f || groupNumber <= 0) {
                                            sendButton.setBackgroundResource(R.drawable.rp_btn);
                                            canSend = false;
                                            sendButton.setClickable(false);
                                        } else {
                                            canSend = true;
                                            sendButton.setClickable(true);
                                            sendButton.setBackgroundResource(R.drawable
                                                    .selector_im_btnstatus);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the account so the stored USER_MONEY can be refreshed. The reply reaches
     * getData as a RewardInfo.
     */
    private void requestRewardInfo() {
        String uId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        HashMap<String, Object> param = new HashMap<>();

        param.put("uid", uId);
        param.put("token", token);
        LKPostRequest.getData(mHandler, ServerUrls.doubleGetUserAccountUrl, param,
                RewardInfo.class,
                false);
    }

    /**
     * Handles the local what-codes: 10200 moves to confirmation, 10201 is the reply to setting a
     * password, 10202 restarts password creation, and 10203 restores the payment-password entry
     * after a failed send.
     */
    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);

        switch (msg.what) {
            case 10200:
                // State 2 makes the password view ask for the confirmation entry.
                passwordState = 2;
                passwordView.clearInput();
                passwordView.setTitleInput(passwordState);
                break;
            case 10201:
                passwordView.hideLoading();
                // arg2 holds the server status for the set-password request.
                if (msg.arg2 == 200) {
                    // Marks a password as stored, so later onStop calls and new popups take the
                    // existing-password path.
                    LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", "1");

                    passwordView.showResult(true, "设置成功");

                    // Money and count are parsed again from the inputs, while the fixed-mode total
                    // still comes from the totalAmount field set at send-click time.
                    String m = moneyInput.getText().toString().trim();
                    String n = groupNumInput.getText().toString().trim();
                    String msg1 = leaveMsgInput.getText().toString().trim();
                    double money = Double.parseDouble(m);
                    int number = Integer.parseInt(n);
                    if (TextUtils.isEmpty(msg1)) {
                        msg1 = "恭喜发财,大吉大利";
                    }
                    String type = "";
                    if (isFixedMode) {
                        type = "4";
                    } else {
                        type = "3";
                    }

                    // Moves the view into payment state before the packet request starts.
                    passwordState = 1;
                    passwordView.showLoading();

                    if (isFixedMode) {
                        // confirmConfirmPassword is the password just saved, reused as the payment
                        // password.
                        sendRedPacket(msg1, totalAmount, type, number, confirmPassword);
                    } else {
                        sendRedPacket(msg1, money, type, number, confirmPassword);
                    }
                } else if (msg.arg2 == 505) {
                    popupWindow.dismiss();
                    LKToastUtil.showToastShort(this, getResources().getString(R
                            .string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                } else {
                    passwordView.showResult(false, "设置失败");
                    // After one second, 10202 sends the user back to the first password entry.
                    mHandler.sendEmptyMessageDelayed(10202, 1000);
                }
                break;
            case 10202:
                // Full restart of password creation: state 0, first-entry flag back on, and input
                // and result cleared.
                passwordState = 0;
                isFirstPasswordEntry = true;
                passwordView.setTitleInput(passwordState);
                passwordView.clearInput();
                passwordView.resetResult();
                break;
            case 10203: // 支付失败
                // Keeps the existing-password state for another attempt and clears the previous
                // result and digits.
                passwordState = 1;
                isFirstPasswordEntry = false;
                passwordView.setTitleInput(passwordState);
                passwordView.clearInput();
                passwordView.resetResult();
                break;
        }
    }

    /**
     * Replies are told apart by the type of msg.obj: RPSendGroupObj for a sent packet, RewardInfo
     * for the balance refresh.
     */
    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        if (msg.obj instanceof RPSendGroupObj) {
            passwordView.hideLoading();
            // Turned back on for every send reply, so the user can retry after any failure code.
            sendButton.setClickable(true);
            RPSendGroupObj sendObj = (RPSendGroupObj) msg.obj;
            if (sendObj.code == 200 && sendObj.data != null) {
                RPSendGroupObj.RPSendGroupData rpData = sendObj.data;

                // The new balance from the server is stored before the screen closes.
                LKPrefUtils.putString("USER_MONEY", rpData.userMoney + "");

                if (rpData != null) {
                    RPSendGroupObj.RPSendGroupData.SendRedpaket rpSendGroup = rpData.redpaket;
                    if (rpSendGroup != null) {
                        passwordView.showResult(true, "验证成功");
                        finishWithResult(rpSendGroup.paketName, rpSendGroup.paketType,
                                rpSendGroup.id);
                    }
                }
            } else if (sendObj.code == 505) {
                // An expired or invalid token closes the popup and logs the user out.
                popupWindow.dismiss();
                LKToastUtil.showToastShort(this, getResources().getString(R
                        .string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else if (10002 == sendObj.code) {
                // 10002 shows a fixed insufficient-balance result; 10012 and any other code show
                // the server message. All three return to payment entry through 10203 after one
                // second.
                passwordView.showResult(false, "余额不足");
                LKToastUtil.showToastShort(this, sendObj.message);
                mHandler.sendEmptyMessageDelayed(10203, 1000);
            } else if (10012 == sendObj.code) {
                passwordView.showResult(false, sendObj.message);
                LKToastUtil.showToastShort(this, sendObj.message);
                mHandler.sendEmptyMessageDelayed(10203, 1000);
            } else {
                passwordView.showResult(false, "验证失败");
                LKToastUtil.showToastShort(this, sendObj.message);
                mHandler.sendEmptyMessageDelayed(10203, 1000);
            }
        } else if (msg.obj instanceof RewardInfo) {
            RewardInfo rewardInfo = (RewardInfo) msg.obj;
            if (rewardInfo != null && rewardInfo.code == 200) {
                DoubleObj doubleObj = rewardInfo.data;
                if (doubleObj != null) {
                    // Only a 200 reply with data updates the stored balance; the send click reads
                    // it from there.
                    LKPrefUtils.putString("USER_MONEY", doubleObj.money);
                }
            }
        }
    }

    /**
     * On a network failure the popup is dismissed and rebuilt. initPasswordView reads the stored
     * password flag again and replaces the popup and password view. The send button is re-enabled.
     */
    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        if (passwordView != null) {
            passwordView.hideLoading();
            popupWindow.dismiss();
            initPasswordView();
        }
        sendButton.setClickable(true);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));

    }

    /**
     * A touch that reaches the activity hides the soft keyboard whenever a view has focus, and the
     * method returns that call's result instead of passing the event to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

}
