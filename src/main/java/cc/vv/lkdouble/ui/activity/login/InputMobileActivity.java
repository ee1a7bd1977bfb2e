/*
 * Collects a phone number, asks the account manager for a verification code and hands off to
 * VerificationCodeActivity. The next button reads the number and picks a send-code URL ending in
 * update for the forget-password flow or save otherwise. It passes this activity as the
 * CodeCallback, so closeInput, getCodeData and getFail bracket the request with the loading state.
 * When the code screen returns result 13 with the remaining wait, a SendCodeTimer counts it down,
 * and the shared canResend flag blocks further sends until the timer finishes.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * 输入手机号界面
 */

@LKContentView(R.layout.activity_input_mobile)
public class InputMobileActivity extends WhiteSBBaseActivity implements CodeCallback {
    @LKViewInject(R.id.et_input_account)
    private EditText accountInput;
    @LKViewInject(R.id.tv_input_next)
    private TextView nextButton;
    @LKViewInject(R.id.lkv_loading)
    private LKLoadingView loadingView;
    // 是否是忘记密码
    private boolean isForgetPassword = false;
    private String mobile;
    /**
     * Gate for the next button: set true in initView when no countdown is pending, false on every
     * timer tick, and true again when the timer finishes.
     */
    private boolean canResend;
    private InputMobileActivity.SendCodeTimer countDownTimer;
    /**
     * Remaining wait in milliseconds reported by the code screen, then refreshed on each tick; the
     * resend dialog shows it.
     */
    private long countdownMillis;
    private String codeData;

    @LKEvent(value = {R.id.tv_input_next, R.id.tv_input_cancel})
    private void handleClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.tv_input_next:      // 下一步
                // While a countdown runs no request is sent; a dialog tells how long to wait
                // instead.
                if (canResend) {
                    mobile = accountInput.getText().toString().trim();
                    if (isForgetPassword) {
                        // The forget-password flow ends the URL with update and returns early, so
                        // the save URL below is not also requested; registration ends it with
                        // save.
                        url = ServerUrls.userSendCodeUrl + "/" + mobile + "/" + "update";
                        AccountManager.getInstance(this).getVerifyCode(mobile, url, this);
                        return;
                    }
                    url = ServerUrls.userSendCodeUrl + "/" + mobile + "/" + "save";
                    AccountManager.getInstance(this).getVerifyCode(mobile, url, this);
                } else {
                    showResendDialog();
                }
                break;
            case R.id.tv_input_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    protected void dataUpdating(Message msg) {

    }

    @Override
    protected void initView() {
        super.initView();
        // On first creation no countdown has been received yet, so sending is allowed.
        if (countdownMillis == 0) {
            canResend = true;
        }
    }

    @Override
    protected void initData() {
        // Set by the caller; it decides the URL suffix and is forwarded to the code screen.
        isForgetPassword = getIntent().getBooleanExtra("IS_FORGET_PASSWORD", false);
    }

    @Override
    public void getFail(String json) {
        setLoadingState(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    @Override
    public void getRegisterData(String json) {

    }

    @Override
    public void getCodeData(String json) {
        // Loading is cleared before parsing, so a malformed reply that throws JSONException still
        // leaves the button usable.
        setLoadingState(false);
        try {
            JSONObject object = new JSONObject(json);
            int code = object.getInt("code");
            String message = object.getString("message");
            // Only 200 moves on, carrying the number, the flow flag and the data field; request
            // code 12 is matched in onActivityResult. 502 shows a fixed service message, and any
            // other code shows the server's message.
            if (code == 200) {
                codeData = object.getString("data");
                Intent intent = new Intent(this, VerificationCodeActivity.class);
                intent.putExtra("MOBILE_DATA", mobile);
                intent.putExtra("IS_FORGET_PASSWORD", isForgetPassword);
                intent.putExtra("CODE_DATA", codeData);
                startActivityForResult(intent, 12);
            } else if (502 == code) {
                LKToastUtil.showToastShort(this, getString(R.string.server_state_service));
            } else {
                LKToastUtil.showToastShort(this, message + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置加载动画显示与隐藏状态
    private void setLoadingState(boolean state) {
        // The button cannot be clicked while loading, and its label is cleared so the spinner
        // shows alone.
        nextButton.setClickable(!state);
        if (state) {
            loadingView.setVisibility(View.VISIBLE);
            nextButton.setText("");
        } else {
            loadingView.setVisibility(View.GONE);
            nextButton.setText("下一步");
        }
    }

    private void showResendDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_regist, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        final Dialog dialog;
        dialog = LKDialogUtils.getDialog(this, view, 0, 0, true);
        // Whole seconds are shown, truncated: 42,500 ms left gives 42s.
        tvMessage.setText("发送验证码时间间隔太短,\n请于" + (int) (countdownMillis / 1000) + "s后重试");
        // The cancel button is hidden, so only confirm or a touch outside closes the dialog.
        tvCancel.setVisibility(View.GONE);
        tvCancel.setText("否");
        tvConfirm.setText("知道了");
        dialog.setCanceledOnTouchOutside(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AUTH_TIME defaults to 0 when absent, which gives a timer that finishes at once and
        // re-enables sending.
        if (requestCode == 12 && resultCode == 13) {    //收到验证码页面返回的剩余倒计时毫秒数
            countdownMillis = data.getLongExtra("AUTH_TIME", 0);
            countDownTimer = new SendCodeTimer(countdownMillis, 1000);
            countDownTimer.start();
        }
    }

    /**
     * Runs with a one-second interval as started in onActivityResult, turns canResend off on each
     * tick and back on at the end, and keeps countdownMillis current for the dialog.
     */
    class SendCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            canResend = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            canResend = false;
            countdownMillis = millisUntilFinished;
        }
    }

    public void closeSoftWareMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void closeInput() {
        // Shows the loading state and hides the keyboard for the number field.
        setLoadingState(true);
        closeSoftWareMethod(accountInput);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, a touch that no view consumed hides the keyboard, and the result
        // of that call is returned instead of passing the event to super.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
