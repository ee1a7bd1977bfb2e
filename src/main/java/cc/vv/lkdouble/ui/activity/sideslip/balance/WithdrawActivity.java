/*
 * Withdraws part of the stored balance to a saved payout account, gated by a payment password
 * typed into a bottom popup. The balance, account, user id and token, and minimum amount come from
 * preferences, and onResume reloads the balance. A text watcher clamps the typed amount and
 * enables the confirm button only once the amount reaches the minimum. Confirming opens the popup
 * in one of two flows, chosen by the USER_WITHDRAW_PASSWORD flag: with "0" the user types a new
 * password twice and it is posted to the add-password URL; otherwise the password and amount are
 * posted to the withdraw URL. Replies come back through mHandler into getData and dataUpdating,
 * whose message codes reset the popup's title mode and input between steps.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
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
import cc.vv.lkdouble.bean.AccountListObj;
import cc.vv.lkdouble.bean.WithDrawSuccessObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.listener.ActionListener;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.setting.AccountVerificationActivity;
import cc.vv.lkdouble.ui.view.PasswordView;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * @描述 提现
 */

@LKContentView(R.layout.activity_withdraw)
public class WithdrawActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.et_withdraw_money)
    private EditText amountInput;

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.tv_save)
    private TextView saveView;

    @LKViewInject(R.id.tv_avavable_money)
    private TextView availableMoneyView;

    @LKViewInject(R.id.tv_account_alipay)
    private TextView alipayAccountView;

    @LKViewInject(R.id.tv_confirm_rollout)
    private TextView confirmRolloutView;

    @LKViewInject(R.id.rl_main)
    private RelativeLayout mainLayout;

    @LKViewInject(R.id.rl_alpha)
    private RelativeLayout alphaLayout;

    /**
     * Built in initPasswordPopup from initData, and built again after each successful withdrawal
     * (message 9).
     */
    private PopupWindow passwordPopup = null;
    private View passwordLayout;

    private PasswordView passwordView;
    //密码输入次数
    private int inputMode;
    //当前可用余额
    private double balance;
    //本次提现的金额
    private int withdrawAmount;
    //最小可提现金额
    private int minPayment;

    /**
     * The two entries of a new password; firstInput tells onStartWith which entry is arriving, and
     * it is set back to true on dismiss, after a mismatch (13) and after a failed save (16).
     */
    private String firstPassword;
    private String secondPassword;
    private boolean firstInput = true;

    /**
     * Read from preferences in initView and sent with both the withdraw request and the
     * add-password request.
     */
    private String userId;
    private String userToken;
    /**
     * One dialog serves both as the minimum-amount warning and as the success notice; its text is
     * set before each show.
     */
    private Dialog successDialog;
    private View successDialogView;
    private TextView successOkText;
    private TextView successDescText;

    @LKEvent({R.id.ll_back, R.id.rl_withdraw_account, R.id.tv_withdraw_all, R.id.tv_confirm_rollout, R.id.tv_save})
    private void onViewClick(View view) {
        Intent intent;
        switch (view.getId()) {
            //返回
            case R.id.ll_back:
                finish();
                break;
            //提现账户
            case R.id.rl_withdraw_account:
                intent = new Intent();
                //0:这里代表 提现 账户
                intent.putExtra("type", 0);
                intent.setClass(this, AccountManagerActivity.class);
                // onActivityResult acts only when data is present and the returned result code is
                // 101.
                startActivityForResult(intent, 101);
                break;
            //全部
            case R.id.tv_withdraw_all:
                hideKeyboard();
                // Below the minimum nothing is filled in; e.g. a balance of 30.5 with minPayment
                // 50 shows the "at least 50" message in the dialog.
                if (balance < minPayment) {
                    successDescText.setText("提现金额最少为" + minPayment + "元");
                    successDialog.show();
                    break;
                }
                // The double is written as text, e.g. 120.5 becomes "120.5"; this fires the text
                // watcher, which then sets the confirm button's state.
                amountInput.setText(balance + "");
                amountInput.setSelection(amountInput.getText().length());
                break;
            //确认转出
            case R.id.tv_confirm_rollout:
                hideKeyboard();
                // The flag defaults to "0", so a missing preference is treated as no password set.
                String flag = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
                String alipay = LKPrefUtils.getString("ZFB_WITHDRAW_ACCOUNT", "");
                if (TextUtils.isEmpty(alipay)) {
                    LKToastUtil.showToastShort(this, "请设置提现账户");
                    break;
                }
                //没有设置支付密码
                if ("0".equals(flag)) {
                    // Mode 0 asks for a new password and mode 1 for the existing one; mode 2 (from
                    // message 11) asks for the new one a second time.
                    inputMode = 0;
                } else {
                    inputMode = 1;
                }
                passwordView.setTitleInput(inputMode);
                // alphaLayout dims the screen behind the popup; the popup's dismiss listener hides
                // it again.
                passwordPopup.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                alphaLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_save:
                intent = new Intent(WithdrawActivity.this, WithdrawDetailActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * @描述 验证输入金额
     */
    private void validateAmount(CharSequence s) {
        //保留两位小数
        if (s.toString().contains(".")) {
            // Counts the digits after the point; e.g. "12.345" gives 6 - 1 - 2 = 3 > 2, so it is
            // cut to indexOf(".") + 3 = 5 characters, "12.34". setText re-enters this method with
            // the shorter text, and s keeps the shortened value for the checks below.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                amountInput.setText(s);
                amountInput.setSelection(s.length());
            }
        }

        //如果输入的第一个是点，则在点之前加0
        if (s.toString().trim().substring(0).equals(".")) {
            // Only a lone "." becomes "0."; the cursor goes after the point at index 2.
            s = "0" + s;
            amountInput.setText(s);
            amountInput.setSelection(2);
        }

        // A leading zero followed by anything other than a point, e.g. "05", is cut back to "0",
        // and the remaining checks are left to the call that setText triggers.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1
                && !s.toString().substring(1, 2).equals(".")) {
            amountInput.setText(s.subSequence(0, 1));
            amountInput.setSelection(1);
        } else {
            //输入值大于余额
            if (!TextUtils.isEmpty(s.toString()) && Double.parseDouble(s.toString()) > balance && balance != 0) {
                amountInput.setText(balance + "");
                amountInput.setSelection(amountInput.getText().length());
            } else if (!TextUtils.isEmpty(s.toString()) && Double.parseDouble(s.toString()) > balance && balance == 0) {
                amountInput.setText("0");
                amountInput.setSelection(amountInput.getText().length());
            }

            // Reads the field again rather than s, because the clamps above may have replaced the
            // text.
            String value = amountInput.getText().toString().trim();
            // Empty text disables the confirm button.
            if (!TextUtils.isEmpty(value)) {
                // At or above minPayment, e.g. 50 with a minimum of 50, the button is enabled and
                // selected; below it the button is greyed and unclickable.
                if (Double.parseDouble(value) >= minPayment) {
                    confirmRolloutView.setBackgroundResource(R.drawable.selector_im_btnstatus);
                    confirmRolloutView.setClickable(true);
                    confirmRolloutView.setSelected(true);
                } else {
                    confirmRolloutView.setBackgroundResource(R.drawable.selector_confirmrollout_btn);
                    confirmRolloutView.setSelected(false);
                    confirmRolloutView.setClickable(false);
                }
            } else {
                confirmRolloutView.setBackgroundResource(R.drawable.selector_confirmrollout_btn);
                confirmRolloutView.setSelected(false);
                confirmRolloutView.setClickable(false);
            }
        }

    }

    /**
     * Inflates the shared message dialog once, from initView; its OK text only dismisses it.
     */
    private void initSuccessDialog() {
        successDialogView = getLayoutInflater().inflate(R.layout.dialog_psd_input_success, null);
        successDescText = (TextView) successDialogView.findViewById(R.id.tv_desc);
        successOkText = (TextView) successDialogView.findViewById(R.id.tv_ok);
        successDialog = LKDialogUtils.getDialogOutSide(WithdrawActivity.this, successDialogView, R.style.transparentFrameWindowStyle, 0, true);
        successOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rounds the stored USER_MONEY string half-up to two decimals, e.g. "12.345" becomes 12.35,
     * for the balance used in clamping, while the label shows the stored string through
     * MoneyUtils. The stored value must be a decimal string, or the BigDecimal constructor throws.
     */
    private void loadBalance() {
        String chatAmount = LKPrefUtils.getString("USER_MONEY", "0.00").trim();
        BigDecimal bigDecimal = new BigDecimal(chatAmount);
        double money = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        availableMoneyView.setText("可用余额" + MoneyUtils.formatMoney(chatAmount) + "元");
        balance = money;
    }

    private void initPasswordPopup() {
        passwordLayout = getLayoutInflater().inflate(R.layout.layout_password, null);
        RelativeLayout rlPopTop = (RelativeLayout) passwordLayout.findViewById(R.id.rl_pop_top);
        passwordView = (PasswordView) passwordLayout.findViewById(R.id.pwd_view);

        //实例化弹出窗体
        passwordPopup = new PopupWindow(passwordLayout, ViewGroup.LayoutParams.MATCH_PARENT, LKCommonUtils.dip2px(this, 372.0F), false);

        passwordPopup.setContentView(passwordLayout);
        //设置弹出窗体可点击
        passwordPopup.setFocusable(true);
        passwordPopup.setOutsideTouchable(true);
        passwordPopup.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体动画效果
        passwordPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // onStartWith receives each finished password; onStop either warns that no password is set
        // or dismisses the popup and opens AccountVerificationActivity with the update-password
        // extra.
        passwordView.setOnFinishInput(new ActionListener() {
            @Override
            public void onStart() {
                passwordPopup.dismiss();
            }

            @Override
            public void onStartWith(String psd) {
                // Re-reads the flag rather than using inputMode, so the branch follows a password
                // saved in this same session (case 12 writes "1").
                String psw_flag = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
                if (!"0".equals(psw_flag)) {
                    passwordView.showLoading();
                    String alipayId = LKPrefUtils.getString("ZFB_WITHDRAW_ACCOUNT_ID", "");
                    HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("uid", userId);
                    dataMap.put("token", userToken);
                    dataMap.put("accountId", alipayId);
                    dataMap.put("password", psd);
                    // The amount is sent as the field's trimmed text, not as the rounded balance.
                    dataMap.put("applyMoney", amountInput.getText().toString().trim());

                    // The reply reaches getData through mHandler as a WithDrawSuccessObj.
                    LKPostRequest.getData(mHandler, ServerUrls.doublePaySaveWithDrawUrl, dataMap, WithDrawSuccessObj.class, false);
                } else {
                    if (firstInput) {
                        firstPassword = psd;
                        firstInput = false;
                        // Message 11 switches the title to the confirm-entry mode and clears the
                        // digits.
                        mHandler.sendEmptyMessage(11);
                    } else {
                        secondPassword = psd;
                        if (firstPassword.equals(secondPassword)) {
                            passwordView.showLoading();
                            final HashMap<String, Object> dataMap = new HashMap<>();
                            dataMap.put("uid", userId);
                            dataMap.put("token", userToken);
                            dataMap.put("password", secondPassword);
                            Message message = new Message();
                            message.what = 12;
                            // The message with what 12 carries the reply to dataUpdating case 12,
                            // which reads the status from arg2.
                            LKPostRequest.getData(mHandler, ServerUrls.doublePayAddPwdUrl, dataMap, message, false);
                        } else {
                            passwordView.showLoading();
                            // Loading shows for 500 ms, then the mismatch result appears, and 1500
                            // ms later message 13 restarts the new-password flow from the first
                            // entry.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passwordView.showResult(false, "两次密码输入不一致");
                                    mHandler.sendEmptyMessageDelayed(13, 1500);
                                }
                            }, 500);

                        }
                    }
                }
            }

            @Override
            public void onStop() {
                String flag = LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", "0");
                if ("0".equals(flag)) {
                    LKToastUtil.showToastShort(WithdrawActivity.this, "您还未设置密码");
                } else {
                    passwordPopup.dismiss();
                    Intent intent = new Intent(WithdrawActivity.this, AccountVerificationActivity.class);
                    intent.putExtra("UPDATE_PAY_PASSWORD", "UPDATE_PAY_PASSWORD");
                    startActivity(intent);
                }
            }
        });

        rlPopTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordPopup.dismiss();
            }
        });

        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //监听弹出窗体关闭，隐藏背景遮罩
        passwordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaLayout.setVisibility(View.GONE);
                passwordView.clearInput();
                firstInput = true;
            }
        });

    }

    private void hideKeyboard() {
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        // Codes 8 and 15 return to existing-password entry, 11 moves to the confirm entry, 13 and
        // 16 restart new-password entry, 10 only clears, 9 completes a withdrawal and 12 handles
        // the add-password reply.
        switch (msg.what) {
            // 验证失败后重新输入
            case 8:
                inputMode = 1;
                passwordView.setTitleInput(inputMode);
                passwordView.clearInput();
                passwordView.resetResult();
                break;
            // 设置支付密码，再次输入确认
            case 11:
                inputMode = 2;
                passwordView.clearInput();
                passwordView.setTitleInput(inputMode);
                break;
            case 13:
                inputMode = 0;
                firstInput = true;
                passwordView.setTitleInput(inputMode);
                passwordView.clearInput();
                passwordView.resetResult();
                break;
            case 15:
                inputMode = 1;
                passwordView.setTitleInput(inputMode);
                passwordView.clearInput();
                passwordView.resetResult();
                break;
            case 9:
                inputMode = 1;
                confirmRolloutView.setBackgroundResource(R.drawable.selector_confirmrollout_btn);
                confirmRolloutView.setSelected(false);
                confirmRolloutView.setClickable(false);
                // Clearing the amount runs the watcher again, which keeps the button disabled for
                // empty text.
                amountInput.setText("");
                passwordPopup.dismiss();
                // Rebuilt after dismissal, so the next withdrawal starts with a new PasswordView
                // in its initial state.
                initPasswordPopup();
                successDescText.setText("转出申请成功，2小时内到账");
                successDialog.show();
                break;
            case 10:
                passwordView.resetResult();
                passwordView.clearInput();
                break;
            case 12:
                // 200 marks the password as set, so later confirms go straight to the withdraw
                // request; 505 logs the user out; any other code shows failure and restarts entry
                // through message 16 after one second.
                if (msg.arg2 == 200) {
                    LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", "1");
                    passwordView.showResult(true, "设置成功");
                    // After one second, message 15 switches to existing-password mode so the user
                    // can now enter it to withdraw.
                    mHandler.sendEmptyMessageDelayed(15, 1000);
                } else {
                    if (msg.arg2 == 505) {
                        LKToastUtil.showToastShort(WithdrawActivity.this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                    } else {
                        passwordView.showResult(false, "设置失败");
                        mHandler.sendEmptyMessageDelayed(16, 1000);
                    }
                }
                break;
            case 16:
                inputMode = 0;
                firstInput = true;
                passwordView.setTitleInput(inputMode);
                passwordView.clearInput();
                passwordView.resetResult();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // Loading is hidden for every reply, before the type check.
        passwordView.hideLoading();
        if (msg.obj instanceof WithDrawSuccessObj) {
            WithDrawSuccessObj obj = (WithDrawSuccessObj) msg.obj;
            // On success the server's new balance string replaces USER_MONEY and the label and
            // clamp value are reloaded; message 9 after 500 ms finishes the flow, and the
            // freshSideData broadcast tells other screens to refresh.
            if (obj != null && obj.code == 200 && obj.data != null) {
                passwordView.showResult(true, "验证成功");
                LKPrefUtils.putString("USER_MONEY", obj.data);
                loadBalance();
                mHandler.sendEmptyMessageDelayed(9, 500);

                Intent intent = new Intent("freshSideData");
                sendBroadcast(intent);
            } else {
                // 505 logs the user out; any other code shows the server message and sends message
                // 8 after 500 ms so the password can be tried again.
                if (obj.code == 505) {
                    LKToastUtil.showToastShort(WithdrawActivity.this, getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                } else {
                    passwordView.showResult(false, "验证失败");
                    LKToastUtil.showToastShort(WithdrawActivity.this, obj.message);
                    mHandler.sendEmptyMessageDelayed(8, 500);
                }
            }
        }
    }

    @Override
    protected void initData() {
        initPasswordPopup();
    }


    @Override
    protected void initView() {
        super.initView();
        userId = LKPrefUtils.getString("USER_ID", "");
        userToken = LKPrefUtils.getString("USER_TOKEN", "");
        titleView.setText("提现");
        saveView.setText("明细");
        saveView.setTextColor(getResources().getColor(R.color.color_F1686C));
        titleView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);
        // The button stays unclickable until the watcher sees an amount at or above the minimum.
        confirmRolloutView.setClickable(false);
        amountInput.addTextChangedListener(new AmountTextWatcher());
        initSuccessDialog();
        String alipay = LKPrefUtils.getString("ZFB_WITHDRAW_ACCOUNT", "");
        if (TextUtils.isEmpty(alipay)) {
            alipayAccountView.setText("设置提现账户");
        } else {
            alipayAccountView.setText(alipay);
        }
        // Defaults to 50 when the preference is absent.
        minPayment = LKPrefUtils.getInt("USER_MIN_PAYMENT", 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The picked account's name and id are stored, so the confirm check and the withdraw
        // request use them from now on.
        if (resultCode == 101) {
            AccountListObj accountInfo = (AccountListObj) data.getSerializableExtra("ADDACOUNT_FROM_DATA");
            if (accountInfo != null) {
                LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT", accountInfo.accout);
                LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT_ID", accountInfo.id);
                alipayAccountView.setText(accountInfo.accout);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a balance changed while this screen was hidden is picked
        // up.
        loadBalance();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // While a view has focus, a touch that reaches the activity only hides the keyboard
            // and returns the manager's result in place of the default handling.
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        passwordView.hideLoading();
        // After a network failure the popup keeps its current mode with the digits cleared, ready
        // for another try.
        passwordView.setTitleInput(inputMode);
        passwordView.clearInput();
        passwordView.resetResult();
        LKToastUtil.showToastShort(WithdrawActivity.this, "网络异常");
    }

    class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validation runs in onTextChanged, so each setText inside it re-enters this watcher.
            validateAmount(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
