/*
 * Verifies an SMS code for either sign-up or password reset, depending on the IS_FORGET_PASSWORD
 * extra. The expected code and its send time come from the intent in initData and are replaced
 * whenever a resend succeeds in getCodeData. "Next" checks the typed code on the device, then
 * forwards the mobile number and code to NewPasswordActivity or SettingPasswordActivity.
 * ResendCountdown runs for 60 seconds, keeping the resend label disabled and recording
 * remainingMillis on each tick; the back button and back key use that value to decide between
 * asking the user to wait and closing. initData depends on resendTimer having already been created
 * in initView.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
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

/**
 * 设置密码界面之 验证码验证界面
 */

@LKContentView(R.layout.activity_verification_code)
public class VerificationCodeActivity extends WhiteSBBaseActivity implements CodeCallback {

    /**
     * Set to the current instance in initView; this class never resets it to null.
     */
    public static VerificationCodeActivity mVerificationCodeActivity = null;

    @LKViewInject(R.id.tv_code_prompt)
    private TextView promptView;
    @LKViewInject(R.id.tv_code_mobile)
    private TextView mobileView;
    @LKViewInject(R.id.tv_code_rep)
    private TextView repeatView;
    @LKViewInject(R.id.et_input_code)
    private EditText codeInput;
    private ResendCountdown resendTimer;    //倒计时类

    private String mobile;  //用户输入的手机号码
    private String authCode;    //系统发送的验证码
    /**
     * Milliseconds since the epoch, stamped when initData runs and again whenever a resend returns
     * code 200; the expiry check measures from this value.
     */
    private long codeSentTime;//系统发送验证码的时间
    private long clickTime; //点击下一步按钮的时间

    //标识是否是忘记密码
    private boolean isForgetPassword = false;

    /**
     * Holds the last millisUntilFinished from onTick. It is 0 before the first tick, and neither
     * onFinish nor cancel resets it, so it keeps its last tick value afterwards.
     */
    private long remainingMillis;

    /**
     * 按钮点击事件
     * 返回，下一步，重新获取验证码
     * @param view
     */
    @LKEvent({R.id.rl_code_back, R.id.tv_code_next, R.id.tv_code_rep})
    private void handleClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.rl_code_back:
                // With more than 2000 ms of countdown left the user is asked whether to keep
                // waiting; otherwise the screen simply closes.
                if(remainingMillis > 2000){
                    showExitDialog();
                }else{
                    this.finish();
                }
                break;
            //下一步
            case R.id.tv_code_next:
                clickTime = System.currentTimeMillis();
                String inputCode = codeInput.getText().toString().trim();
                if(TextUtils.isEmpty(inputCode)){
                    LKToastUtil.showToastShort(this,getResources().getString(R.string.string_toast_auth));
                    return;
                }else if ((clickTime - codeSentTime) / (1000 * 60) > 4) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_auth_fail));
                    return;
                } else if (!inputCode.equals(authCode)) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_auth_erro));
                    return;
                } else {
                    //关闭键盘
                    closeSoftWareMethod(codeInput);
                    //进入下一步进行判断，需要从哪一个界面跳转过来
                    if(isForgetPassword){
                        Intent forgetIntent = new Intent(VerificationCodeActivity.this,NewPasswordActivity.class);
                        forgetIntent.putExtra("CODE_DATA",inputCode);
                        forgetIntent.putExtra("MOBILE_DATA",mobile);
                        startActivity(forgetIntent);
                    }else{
                        //正常登录从登陆界面进入时
                        Intent setIntent = new Intent(VerificationCodeActivity.this, SettingPasswordActivity.class);
                        setIntent.putExtra("MOBILE_DATA",mobile);
                        setIntent.putExtra("CODE_DATA",inputCode);
                        startActivity(setIntent);
                    }
                }
                break;
            //重新获取验证码
            case R.id.tv_code_rep:
                // The countdown restarts before the request goes out; if the request fails,
                // getFail cancels the countdown and re-enables the label.
                resendTimer.start();
                // In the reset flow the URL is userSendCodeUrl + "/" + mobile + "/update"; in
                // sign-up it ends in "/save".
                String resendAuthCodeUrl = ServerUrls.userSendCodeUrl+"/"+mobile+"/"+(isForgetPassword ? "update" : "save");
                AccountManager.getInstance(this).getVerifyCode(mobile, resendAuthCodeUrl,this);
                break;
        }
    }

    /**
     * 显示退出的Dialog
     */
    private void showExitDialog(){
        View view = LayoutInflater.from(VerificationCodeActivity.this).inflate(R.layout.dialog_regist, null);
        TextView messageView = (TextView) view.findViewById(R.id.tv_message);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        final Dialog dialog = LKDialogUtils.getDialog(this,view,0,0,true);
        messageView.setText("验证码短信可能略有延迟,\n是否等待？");
        cancelView.setText("否");
        confirmView.setText("是");
        dialog.setCanceledOnTouchOutside(true);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "否" hands the remaining countdown milliseconds back to the caller under
                // AUTH_TIME with result code 13, then finishes this screen before dismissing the
                // dialog.
                Intent intentBack = new Intent(VerificationCodeActivity.this,InputMobileActivity.class);
                intentBack.putExtra("AUTH_TIME", remainingMillis);
                setResult(13, intentBack);
                finish();
                dialog.cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "是" only dismisses the dialog, leaving the countdown and the screen as they
                // were.
                dialog.cancel();
            }
        });
        dialog.show();
    }



    @Override
    protected void initView() {
        super.initView();

        mVerificationCodeActivity = this;
        /*动态设置字符的颜色*/
        SpannableString spanFirst = null;
        spanFirst =new SpannableString(getResources().getString(R.string.string_auth_code_title));
        ForegroundColorSpan colorSpan1 = null;
        ForegroundColorSpan colorSpan2 = null;
        ForegroundColorSpan colorSpan3 = null;

        colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6F6D6D));
        colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.color_FFF17679));
        colorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6F6D6D));
        // The offsets count characters in string_auth_code_title: 0–4 and 8–13 get the grey color
        // and 5–7 the highlight color. The string must be at least 14 characters long, or setSpan
        // throws IndexOutOfBoundsException.
        spanFirst.setSpan(colorSpan1,0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFirst.setSpan(colorSpan2,5,8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFirst.setSpan(colorSpan3,8,14,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        promptView.setText(spanFirst);
        //生成类对象，60000表示的是将要开始倒计时的总时间，1000表示的是间隔时间
        resendTimer = new ResendCountdown(1000 * 60, 1000);
    }

    @Override
    protected void initData() {
        isForgetPassword = getIntent().getBooleanExtra("IS_FORGET_PASSWORD",false);

        codeSentTime = System.currentTimeMillis();
        /*获取输入的手机号码*/
        mobile = getIntent().getStringExtra("MOBILE_DATA");
        /*获取发送过来的验证码*/
        authCode = getIntent().getStringExtra("CODE_DATA");
        // The displayed number is always prefixed with "+86" and two spaces.
        mobileView.setText("+86  " + mobile);

        //已经发送过验证码，就要开始进行计时
        resendTimer.start();
    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    public void getRegisterData(String result) {

    }

    @Override
    public void getCodeData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing or non-integer code throws a JSONException, which is caught below, so the
            // old authCode and codeSentTime stay in effect.
            int code = json.getInt("code");
            if (code == 200) {
                codeSentTime = System.currentTimeMillis();
                // Replacing authCode means a code from an earlier SMS no longer matches, and the
                // new timestamp restarts the five-minute window.
                authCode = json.getString("data");

            } else if (502 == code) {
                LKToastUtil.showToastShort(this, getString(R.string.server_state_service));
            } else {
                repeatView.setText(getResources().getString(R.string.string_auth_code_norece));
                repeatView.setClickable(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    public void getFail(String state) {
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_network_erro));
        /*请求失败的情况下，应该取消倒计时，'重新发送'可键*/
        resendTimer.cancel();
        repeatView.setText(getResources().getString(R.string.string_auth_code_norece));
        repeatView.setClickable(true);
    }

    @Override
    public void closeInput() {

    }

    @Override
    protected void dataUpdating(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick and onFinish do not update repeatView after
        // the activity is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * 当点击返回键时
     * 倒计时未结束则询问是否等待，否则关闭页面
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same 2000 ms rule as the on-screen back button and is
        // always consumed, so super.onKeyDown never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(remainingMillis > 2000){
                showExitDialog();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击Activity区域时收起键盘
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭键盘事件
     */
    public void closeSoftWareMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 倒计时
     * CountDownTimer 是一个抽象类，使用必须继承实现
     */
    class ResendCountdown extends CountDownTimer {

        /**
         * 传入两个参数，第一个代表总的计时时间，第二个代表每次减少的时间间隔
         *
         * @param millisInFuture
         * @param countDownInterval
         */
        public ResendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /*当计时结束时回调*/
        @Override
        public void onFinish() {
            repeatView.setText(getResources().getString(R.string.string_auth_code_norece));
            repeatView.setClickable(true);
        }

        /*每隔一定的时间回调一次*/
        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            // The label is disabled again on every tick, and only onFinish or getFail makes it
            // clickable.
            repeatView.setClickable(false);
            // Whole seconds are shown by integer division: 59500 ms displays as "59 秒".
            repeatView.setText(millisUntilFinished / 1000 + " " + "秒");
        }
    }

}
