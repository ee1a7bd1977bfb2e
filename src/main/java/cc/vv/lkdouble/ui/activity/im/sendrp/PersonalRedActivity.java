/*
 * Lets the user send a red packet to one contact. While the user types, the amount is checked and
 * shown as a formatted preview. Once the amount is valid and within the cached balance, the send
 * button opens a bottom popup for the pay password. If the cached flag says no password exists,
 * the popup takes a new password twice, registers it with the server and then sends; otherwise it
 * sends at once with the entered password. Internal steps and the password-registration reply
 * arrive in dataUpdating, while the send and balance replies arrive in getData. initView must
 * build the filter, watcher and popup before any click, and a successful send hands an IMObj back
 * through setResult.
 */
package cc.vv.lkdouble.ui.activity.im.sendrp;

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
import cc.vv.lkdouble.listener.ActionListener;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.RedSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.setting.AccountVerificationActivity;
import cc.vv.lkdouble.ui.view.PasswordView;
import cc.vv.lkdouble.utils.InputLimiter;
import cc.vv.lkdouble.utils.KeyboardUtils;
import cc.vv.lkdouble.utils.MoneyInputFilter;

import java.util.HashMap;

import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 功能描述:发红包页面
 */

@LKContentView(R.layout.activity_personal_red)
public class PersonalRedActivity extends RedSBBaseActivity {
    //红包发送用户信息
    private String mobile;
    /**
     * Filled from the USER_NICK and USER_AVATAR extras in initView and copied, with mobile, into
     * the IMObj returned after a successful send.
     */
    private String nick;
    private String avatar;

    //金额输入和显示,留言输入框 布局文件
    @LKViewInject(R.id.rl_peraonal_rp)
    private RelativeLayout rpRoot;

    //显示金额
    @LKViewInject(R.id.tv_rp_per_money)
    private TextView moneyView;

    //输入金额,发送按钮
    @LKViewInject(R.id.et_input_money_count)
    private EditText moneyEdit;
    /**
     * The amount watcher toggles its clickability and background on every edit, and requestFail
     * makes it clickable again.
     */
    @LKViewInject(R.id.tv_send_red)
    private TextView sendButton;

    //发送的金额
    private double money;

    //留言输入框
    @LKViewInject(R.id.et_leave_msg)
    private EditText leaveMsgEdit;

    //留言内容
    private String leaveMsg;
    //标题
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    //金额是否合法
    private boolean hasValidAmount;

    //判断是否第一次设置密码
    private boolean isFirstInput = true;
    //判断输入是第一次还是第二次
    private String firstPassword;
    /**
     * Holds the confirmed new password; after the server accepts it, the 10205 branch of
     * dataUpdating sends the packet with this same value.
     */
    private String secondPassword;
    //加交易密码相关
    @LKViewInject(R.id.rl_alpha)
    private RelativeLayout alphaLayer;//半透明背景
    /**
     * Rebuilt by initPasswordPopup after every network failure, so listeners attached here must be
     * re-created there.
     */
    private PopupWindow popupWindow;//弹出框
    private View popupView;//弹出框上view
    private PasswordView passwordView;//弹出框上加密模块

    /**
     * Chosen from the cached USER_WITHDRAW_PASSWORD flag when the popup is built. Message 10204
     * moves it to 2, 10206 back to 0 and 10207 to 1, and each change is pushed to
     * passwordView.setTitleInput.
     */
    private int passwordMode;//0:未设置;1:已设置;2:二次输入;

    /**
     * tv_describeTitle is bound here but has no case in the switch, so tapping it does nothing.
     */
    @LKEvent({R.id.ll_back, R.id.rl_personal_rp, R.id.rl_personal_leavemsg, R.id.tv_send_red, R.id.tv_describeTitle})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_personal_rp:
                KeyboardUtils.showKeyboard(moneyEdit, this);
                break;
            case R.id.rl_personal_leavemsg:
                KeyboardUtils.showKeyboard(leaveMsgEdit, this);
                break;
            case R.id.tv_send_red:
                // Both fields are read before the keyboard is hidden, and leaveMsg is stored in
                // the field so the popup's password callback can send it later.
                String inputCont = moneyEdit.getText().toString().trim();
                leaveMsg = leaveMsgEdit.getText().toString().trim();
                KeyboardUtils.hideSoftInput(this);
                // hasValidAmount is set only in afterTextChanged. While it is false, tapping send
                // does nothing and shows no message.
                if (hasValidAmount) {
                    // The flag is only true for text that passes isMoney and is above zero. Text
                    // ending in '.' keeps the previous flag, and Java parses "12." as 12.0.
                    money = Double.parseDouble(inputCont);
                    if (TextUtils.isEmpty(leaveMsg)) {
                        leaveMsg = "恭喜发财,大吉大利";
                    }
                    // The balance comes from the USER_MONEY cache, which is written by the balance
                    // request and after each send. With no cached value it is "0", so any positive
                    // amount is refused; for example, a cache of "5.00" with 8 entered shows the
                    // toast and never opens the popup.
                    String userMoney = LKPrefUtils.getString("USER_MONEY", "0");
                    double myAccount = Double.parseDouble(userMoney);
                    if (myAccount < money) {
                        LKToastUtil.showToastShort(this, "账户余额不足");
                        return;
                    }
                    // The dim layer shown here is hidden again by the popup's dismiss listener,
                    // whichever way the popup closes.
                    popupWindow.showAtLocation(rpRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    alphaLayer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Posts the send request; the reply arrives in getData as an RPSendGroupObj. Both callers pass
     * type "2" and one serving.
     */
    private void requestSend(String leaveMsg, double money, String rpType, int rpNum, String password) {
        String userId = LKPrefUtils.getString("USER_ID", "");
        String userToken = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("token", userToken);
        params.put("paketName", leaveMsg);
        params.put("redpaketMoney", money);
        params.put("paketType", rpType);
        params.put("paketServings", rpNum);
        params.put("password", password);
        LKPostRequest.getData(mHandler, ServerUrls.redpaketSaveUserRedpaketUrl,
                params, RPSendGroupObj.class, false);
    }

    /**
     * Closes the popup before finishing, then hands the packet id and message back to the calling
     * screen as the IMOBJ extra with RESULT_OK.
     */
    private void sendSuccess(String leaveMsg, String rpType, String rpId) {
        IMObj obj = new IMObj(mobile, avatar, nick, "0", 6);
        obj.redEnvDesc = leaveMsg;
        obj.redEnvID = rpId;
        obj.redEnvType = "0";
        popupWindow.dismiss();
        Intent intent = new Intent();
        intent.putExtra("IMOBJ", obj);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * onTextChanged keeps the preview in moneyView up to date, and afterTextChanged sets
     * hasValidAmount and the button state, so both run on every edit.
     */
    private void addAmountWatcher() {
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview checks the untrimmed text s but formats the trimmed field text.
                String amount = moneyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(s.toString())) {
                    if (!PasswordValidator.isMoney(s.toString())) {
                        moneyView.setText("￥0.00");
                    } else {
                        // A trailing dot (e.g. "12.") or a value of zero leaves the preview as it
                        // was.
                        if (!amount.endsWith(".")) {
                            if (Double.parseDouble(amount) > 0) {
                                // Worked cases: "12" shows ￥12.00, "12.5" shows ￥12.50, and
                                // "12.345" shows ￥12.34, because the extra digits are cut off, not
                                // rounded.
                                if (amount.indexOf(".") == -1) {
                                    moneyView.setText("￥" + amount + ".00");
                                } else {
                                    String split[] = amount.split("\\.");
                                    // Only text that splits into exactly two parts around the dot
                                    // is formatted; anything else leaves the preview unchanged.
                                    if (split.length == 2) {
                                        if (split[1].length() >= 2) {
                                            String str = split[1].substring(0, 2);
                                            moneyView.setText("￥" + split[0] + "." + str);
                                        } else {
                                            moneyView.setText("￥" + split[0] + "." + split[1] + "0");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    moneyView.setText("￥0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = moneyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    sendButton.setClickable(false);
                    hasValidAmount = false;
                    sendButton.setBackgroundResource(R.drawable.rp_btn);
                } else {
                    if (!PasswordValidator.isMoney(amount)) {
                        hasValidAmount = false;
                        sendButton.setClickable(false);
                        sendButton.setBackgroundResource(R.drawable.rp_btn);
                    } else {
                        // A trailing dot keeps the flag and button from the previous edit: typing
                        // "0" disables sending, and "0." keeps it disabled.
                        if (!amount.endsWith(".")) {
                            if (Double.parseDouble(amount) > 0) {
                                sendButton.setClickable(true);
                                hasValidAmount = true;
                                sendButton.setBackgroundResource(R.drawable.selector_im_btnstatus);
                            } else {
                                hasValidAmount = false;
                                sendButton.setClickable(false);
                                sendButton.setBackgroundResource(R.drawable.rp_btn);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Called from initView and again from requestFail. Each call re-reads the password flag and
     * replaces the popup, the password view and all their listeners.
     */
    private void initPasswordPopup() {
        // A missing flag is treated like "0", meaning no pay password is set yet; a successful
        // registration in dataUpdating writes "1".
        String payPassword = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
        if ("0".equals(payPassword)) {
            passwordMode = 0;
        } else {
            passwordMode = 1;
        }
        popupView = getLayoutInflater().inflate(R.layout.layout_password, null);
        final RelativeLayout poit = (RelativeLayout) popupView.findViewById(R.id.rl_pop_top);
        passwordView = (PasswordView) popupView.findViewById(R.id.pwd_view);
        passwordView.setTitleInput(passwordMode);

        // The popup is full width and 372 dp tall, converted to pixels for the current screen
        // density.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                LKCommonUtils.dip2px(this, 372.0F), false);
        //设置内容布局
        popupWindow.setContentView(popupView);
        // 设置PopupWindow可获取焦点
        popupWindow.setFocusable(true);

        // Together with the background set below, touches outside the popup close it, and that
        // runs the dismiss listener.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 要为popWindow设置一个背景才有效

        // 设置弹出和退出动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // onStart closes the popup, onStartWith receives a finished password entry, and onStop
        // either warns or opens password verification.
        passwordView.setOnFinishInput(new ActionListener() {
            @Override
            public void onStart() {
                popupWindow.dismiss();
                passwordView.hideLoading();
                alphaLayer.setVisibility(View.GONE);
            }

            @Override
            public void onStartWith(String msg) {
                // The flag is read again on every entry instead of using passwordMode, so it
                // reflects a registration that has just succeeded.
                String payPassword = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
                if ("0".equals(payPassword)) {
                    // The first entry is stored, and message 10204 switches the view to ask for
                    // the password a second time.
                    if (isFirstInput) {
                        firstPassword = msg;
                        isFirstInput = false;
                        mHandler.sendEmptyMessage(10204);
                    } else {
                        secondPassword = msg;
                        // If the two entries match, the password is registered with the server. If
                        // they differ, the mismatch is shown 1000 ms later, and 1500 ms after that
                        // message 10206 restarts entry from the first password.
                        if (firstPassword.equals(secondPassword)) {
                            passwordView.showLoading();
                            String userId = LKPrefUtils.getString("USER_ID", "");
                            String userToken = LKPrefUtils.getString("USER_TOKEN", "");
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("uid", userId);
                            params.put("token", userToken);
                            params.put("password", secondPassword);

                            // Passing this message makes the reply come back as 10205 in
                            // dataUpdating, which reads the server status from arg2.
                            Message message = new Message();
                            message.what = 10205;
                            LKPostRequest.getData(mHandler, ServerUrls.doublePayAddPwdUrl,
                                    params, message, false);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passwordView.showResult(false, "两次密码输入不一致");
                                    mHandler.sendEmptyMessageDelayed(10206,
                                            1500);
                                }
                            }, 1000);
                        }
                    }
                } else {
                    // With a password already set, the entry goes straight to the send request,
                    // and getData reports whether the server accepted it.
                    passwordView.showLoading();
                    requestSend(leaveMsg, money, "2", 1, msg);
                }

            }

            @Override
            public void onStop() {
                // Without a password this only warns. With one, it closes the popup and opens
                // AccountVerificationActivity, marked to update the pay password.
                String payPassword = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
                if ("0".equals(payPassword)) {
                    LKToastUtil.showToastShort(PersonalRedActivity.this, "您还未设置密码");
                } else {
                    popupWindow.dismiss();
                    passwordView.hideLoading();
                    Intent intent = new Intent(PersonalRedActivity.this, AccountVerificationActivity.class);
                    intent.putExtra("UPDATE_PAY_PASSWORD", "UPDATE_PAY_PASSWORD");
                    startActivity(intent);
                }
            }
        });

        // Tapping the popup's top area closes it the same way onStart does.
        poit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                passwordView.hideLoading();
                alphaLayer.setVisibility(View.GONE);
            }
        });

        // The empty listener makes the password view clickable, so taps on it are handled there
        // and do nothing.
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Every way of closing the popup clears the entered digits and removes the dim layer.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                passwordView.clearInput();
                alphaLayer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The reply arrives in getData as a RewardInfo and refreshes the cached USER_MONEY that the
     * send click checks.
     */
    private void requestUserMoney() {
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", token);
        LKPostRequest.getData(mHandler, ServerUrls.doubleGetUserAccountUrl,
                params, RewardInfo.class, false);
    }

    @Override
    protected void dataUpdating(Message msg) {
        // Handles the internal step messages and the password-registration reply; replies to the
        // send and balance requests go to getData instead.
        super.dataUpdating(msg);
        switch (msg.what) {
            case 10204:
                passwordMode = 2;
                passwordView.clearInput();
                passwordView.setTitleInput(passwordMode);
                break;
            case 10205:
                // On status 200 the password is marked as set, and amount and message are read
                // again from the fields before sending with the confirmed password, using the same
                // default greeting as the click path.
                if (msg.arg2 == 200) {
                    LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", "1");
                    String inputCont = moneyEdit.getText().toString().trim();
                    String leaveMsg = leaveMsgEdit.getText().toString().trim();
                    double money = Double.parseDouble(inputCont);
                    requestSend(TextUtils.isEmpty(leaveMsg) ? "恭喜发财,大吉大利" : leaveMsg,
                            money, "2", 1, secondPassword);
                } else if (msg.arg2 == 505) {
                    LKToastUtil.showToastShort(this, this.getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                } else {
                    // Any other status shows a failure and, after 1000 ms, message 10206 restarts
                    // the two-entry setup.
                    passwordView.showResult(false, "设置失败");
                    mHandler.sendEmptyMessageDelayed(10206,
                            1000);
                }
                break;
            // Returns to first-entry setup: mode 0, isFirstInput true, and the result and input
            // cleared.
            case 10206:
                passwordMode = 0;
                isFirstInput = true;
                passwordView.setTitleInput(passwordMode);
                passwordView.resetResult();
                passwordView.clearInput();
                break;
            // Retry for a user who already has a password: mode 1 with the result and input
            // cleared, while the popup stays open.
            case 10207:
                passwordMode = 1;
                isFirstInput = false;
                passwordView.setTitleInput(passwordMode);
                passwordView.resetResult();
                passwordView.clearInput();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // Replies are told apart by their object type: RPSendGroupObj for a send, RewardInfo for
        // the balance.
        if (msg.obj instanceof RPSendGroupObj) {
            passwordView.hideLoading();
            RPSendGroupObj redObj = (RPSendGroupObj) msg.obj;
            // On success the new balance from the reply is cached first; the page closes only when
            // the reply includes packet data.
            if (redObj.code == 200 && null != redObj.data) {
                RPSendGroupObj.RPSendGroupData userInfo = redObj.data;
                LKPrefUtils.putString("USER_MONEY", userInfo.userMoney + "");
                if (null != userInfo) {
                    RPSendGroupObj.RPSendGroupData.SendRedpaket pk = userInfo.redpaket;
                    if (null != pk) {
                        passwordView.showResult(true, "验证成功");
                        sendSuccess(pk.paketName, pk.paketType, pk.id);
                    }
                }
            } else if (redObj.code == 505) {
                LKToastUtil.showToastShort(this, this.getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else if (10002 == redObj.code) {
                passwordView.showResult(false, "余额不足");
                mHandler.sendEmptyMessageDelayed(10207,
                        1000);
                LKToastUtil.showToastShort(this, redObj.message);
            } else if (10012 == redObj.code) {
                passwordView.showResult(false, redObj.message);
                LKToastUtil.showToastShort(this, redObj.message);
                mHandler.sendEmptyMessageDelayed(10207,
                        1000);
            } else {
                passwordView.showResult(false, "验证失败");
                mHandler.sendEmptyMessageDelayed(10207,
                        1000);
                LKToastUtil.showToastShort(this, redObj.message);
            }
        } else if (msg.obj instanceof RewardInfo) {
            RewardInfo rinfo = (RewardInfo) msg.obj;
            // Only a 200 reply with data updates the cached balance.
            if (null != rinfo && rinfo.code == 200) {
                DoubleObj doubleObj = rinfo.data;
                if (null != doubleObj) {
                    LKPrefUtils.putString("USER_MONEY", doubleObj.money);
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Refreshes the cached balance that the send button compares against.
        requestUserMoney();
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(this.getResources().getString(R.string.string_title_peasonal_money));
        mobile = getIntent().getStringExtra("USER_MOBILE");
        nick = getIntent().getStringExtra("USER_NICK");
        avatar = getIntent().getStringExtra("USER_AVATAR");

        // The cached balance, "0" if absent, is handed to MoneyInputFilter, the amount field's
        // only input filter.
        double myMoney = Double.parseDouble(LKPrefUtils.getString("USER_MONEY", "0"));
        MoneyInputFilter moneyInputFilter = new MoneyInputFilter(myMoney, moneyEdit);
        InputFilter[] filters = new InputFilter[]{moneyInputFilter};
        moneyEdit.setFilters(filters);
        // The watcher and popup must exist before the first send click, which reads hasValidAmount
        // and shows popupWindow.
        addAmountWatcher();
        initPasswordPopup();
        InputLimiter.getInstance().limitLength(this, leaveMsgEdit, 30);
    }

    /**
     * Touches that reach the activity while a view has focus only hide the soft keyboard, and its
     * result is returned instead of the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //有焦点时收起软键盘
        if (getCurrentFocus() != null) {
            //獲取輸入法管理工具對象
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * After a network failure, the loading state is cleared and the popup is rebuilt. The rebuild
     * re-reads the password flag and resets passwordMode, then the send button is made clickable
     * again.
     */
    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        if (passwordView != null) {
            passwordView.hideLoading();
            popupWindow.dismiss();
            initPasswordPopup();
        }
        sendButton.setClickable(true);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }
}
