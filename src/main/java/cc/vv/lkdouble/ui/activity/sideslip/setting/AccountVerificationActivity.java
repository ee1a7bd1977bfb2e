/*
 * Checks the user with an SMS code before a password change. The UPDATE_PAY_PASSWORD extra picks
 * the mode: empty means the login password and anything else means the pay password, and the mode
 * decides both the code URL and the next screen. Tapping the get-code button clears the input,
 * starts countdownTimer, whose ticks are handled as message 100, and requests a code through
 * AccountManager. getCodeData stores the returned code in expectedCode, and checkAuthCode compares
 * the typed code with it before passing it on as CODE_DATA.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.CountdownTimer;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 账户验证（修改密码前验证）
 */
@LKContentView(R.layout.activity_verification_account)
public class AccountVerificationActivity extends WhiteSBBaseActivity implements CodeCallback {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleText;

    @LKViewInject(R.id.et_auth_code)
    private EditText authCodeInput;

    @LKViewInject(R.id.tv_get_auth_code)
    private TextView getCodeButton;

    @LKViewInject(R.id.tv_user_mobile)
    private TextView mobileText;

    private BroadcastReceiver smsReceiver;

    private CountdownTimer countdownTimer;

    /**
     * Null until a 200 response arrives. It is set to "" after a successful check, so a second tap
     * on next fails until a new code is requested.
     */
    private String expectedCode;

    private String mobile;

    /**
     * The raw extra; only whether it is empty matters.
     */
    private String updatePayPassword;

    /**
     * Static reference set to this activity in initView; each new instance overwrites it.
     */
    public static AccountVerificationActivity instances;

    @LKEvent({R.id.ll_back, R.id.tv_get_auth_code, R.id.tv_next})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.tv_get_auth_code: // 获取验证码
                // Clears the previously typed code before a new request.
                authCodeInput.setText("");
                // The countdown starts before the request is sent, so it runs whether or not the
                // request succeeds.
                countdownTimer.startCountdown();
                if (TextUtils.isEmpty(updatePayPassword)) { // 修改登录密码
                    sendResetCode();
                } else {  // 修改支付密码
                    sendPayCode();
                }
                break;

            case R.id.tv_next: // 下一步
                // Surrounding spaces are trimmed before comparison.
                checkAuthCode(authCodeInput.getText().toString().trim());
                break;
        }
    }

    private void checkAuthCode(String code) {
        // Example: expectedCode "4821" and input "4821" passes. An empty input always fails, even
        // when expectedCode is "" after an earlier success.
        if (!TextUtils.isEmpty(code) && code.equals(expectedCode)) {
            if (!TextUtils.isEmpty(updatePayPassword)) { // 修改支付密码
                Intent intent = new Intent(AccountVerificationActivity.this,
                        SettingPayPassActivity.class);
                intent.putExtra("CODE_DATA", code);  // 将验证码传递给下一步重置密码
                startActivity(intent);
            } else {  // 修改登录密码
                Intent intent = new Intent(AccountVerificationActivity.this,
                        ResetPasswordActivity.class);
                intent.putExtra("CODE_DATA", code);  // 将验证码传递给下一步重置密码
                startActivity(intent);
            }
            // Cleared after navigation, so the same code cannot pass a second time.
            expectedCode = "";
        } else {
            LKToastUtil.showToastShort(AccountVerificationActivity.this, getResources().getString(R.string.string_input_right_auth_code));
        }
    }

    @Override
    protected void dataUpdating(Message msg) {
        switch (msg.what) {
            case 100:  // 获取验证码倒计时
                // arg1 is the remaining seconds: 5 shows "5s" and blocks taps, while 0 or less
                // restores the retry label and allows taps again.
                int number = msg.arg1;
                if (number > 0) {
                    getCodeButton.setText(number + "s");
                    getCodeButton.setClickable(false);
                } else {
                    getCodeButton.setText(getResources().getString(R.string.string_again_get));
                    getCodeButton.setClickable(true);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        instances = this;

        titleText.setText(getResources().getString(R.string.string_account_verification));
        titleText.setVisibility(View.VISIBLE);
        // The 100 passed here is the same value dataUpdating handles as the countdown message.
        countdownTimer = new CountdownTimer(AccountVerificationActivity.this, mHandler, 100);

        // Falls back to an empty string when no mobile number is stored; that value then goes into
        // both the label and the code URLs.
        mobile = LKPrefUtils.getString("USER_MOBILE", "");
        updatePayPassword = getIntent().getStringExtra("UPDATE_PAY_PASSWORD");

        if (TextUtils.isEmpty(updatePayPassword)) { // 修改登录密码
            mobileText.setText(getResources().getString(R.string.string_for) + mobile + getResources().getString(R.string.string_reset_login_password));
        } else {  // 修改支付密码
            mobileText.setText(getResources().getString(R.string.string_for) + mobile + getResources().getString(R.string.string_reset_pay_password));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    public void closeInput() {

    }

    @Override
    public void getRegisterData(String response) {

    }

    /**
     * 请求验证码 成功回调
     * @param response
     */
    @Override
    public void getCodeData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-numeric code makes getInt throw; the catch below leaves
            // expectedCode unchanged.
            int code = jsonObject.getInt("code");
            // Only 200 stores a code. 502 shows a server-error toast, and any other code is
            // ignored without a message.
            if (code == 200) { // 获取验证码成功
                expectedCode = jsonObject.getString("data");
            } else if (502 == code) { // 服务器异常
                String errorMessage = getString(R.string.server_state_service);
                LKToastUtil.showToastShort(this, errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFail(String errorMessage) {   // 请求失败
        LKToastUtil.showToastShort(AccountVerificationActivity.this, getResources().getString(R.string.string_network_erro));
    }

    /**
     * 发送重置验证码
     */
    private void sendResetCode() {
        // Example: mobile "123" gives userSendCodeUrl + "/123/update"; the pay variant ends in
        // "/updatePay" instead.
        String resetCodeUrl = ServerUrls.userSendCodeUrl + "/" + mobile + "/update"; // 重置登录密码
        // 发送验证码，获取验证码
        AccountManager.getInstance(AccountVerificationActivity.this).getVerifyCode(mobile, resetCodeUrl, this);
    }

    /**
     * 发送重置支付验证码
     */
    private void sendPayCode() {
        String mAddPayPwdUrl = ServerUrls.userSendCodeUrl + "/" + mobile + "/updatePay"; // 修改支付密码
        // 发送验证码，获取验证码
        AccountManager.getInstance(AccountVerificationActivity.this).getVerifyCode(mobile, mAddPayPwdUrl, this);
    }

    @Override
    protected void onDestroy() {   // 注销广播接收器
        super.onDestroy();
        // The null check covers the case where no receiver was ever registered, and resetting the
        // field prevents a second unregister.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
}
