/*
 * Lets the user set a new password after verification, sending it together with the code and
 * mobile number from the launching Intent. initData reads CODE_DATA and MOBILE_DATA. The complete
 * button validates the two inputs locally, and only a password that passes is sent through
 * AccountManager.registerWithCode to the password-update URL. The reply arrives in getRegisterData
 * and a network failure in getFail; both clear the busy state that showLoading set before sending.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.ResetPwdObj;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * 请设置新密码界面
 */
@LKContentView(R.layout.activity_new_password)
public class NewPasswordActivity extends WhiteSBBaseActivity implements CodeCallback {
    @LKViewInject(R.id.et_set_new_password)
    private EditText newPasswordInput;
    @LKViewInject(R.id.et_confirm_new_password)
    private EditText confirmPasswordInput;
    @LKViewInject(R.id.tv_new_complete)
    private TextView completeButton;
    @LKViewInject(R.id.lkv_loading)
    private LKLoadingView loadingView;

    /**
     * Both are set once in initData from Intent extras and stay null if the launching Intent lacks
     * them.
     */
    private String verifyCode;
    private String mobileNumber;

    @LKEvent({R.id.rl_setpassword_new_back, R.id.tv_new_complete})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setpassword_new_back:
                NewPasswordActivity.this.finish();
                break;

            case R.id.tv_new_complete:
                // The passwords are read untrimmed, so spaces reach the checks below.
                String password = newPasswordInput.getText().toString();
                String confirPass = confirmPasswordInput.getText().toString();
                // The keyboard is hidden before validation, so it closes whether the checks fail
                // or pass.
                closeSoftWareMethod(confirmPasswordInput);

                // The checks run in order, and the first one that fails shows its toast. The order
                // is: empty; not equal to the confirmation; rejected by isAlphanumeric; containing
                // a space, underscore or dollar sign; shorter than 6 after trimming. E.g. abc123
                // with confirmation abc124 stops at the mismatch check and the SDK is never
                // called.
                if (TextUtils.isEmpty(password)) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_empt));
                } else if (!password.equals(confirPass)) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_no));
                } else if (!PasswordValidator.isAlphanumeric(password)) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_isspecial));
                } else if (password.indexOf(" ") != -1 || password.indexOf("_") != -1 || password.indexOf("$") != -1) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_isspecial));
                } else if (password.toString().trim().length() < 6) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_limit));
                } else {
                    showLoading(true);
                    // Passes both the password and its confirmation; the mobile number and code
                    // come from initData.
                    AccountManager.getInstance(this).registerWithCode(mobileNumber, verifyCode, password, confirPass, ServerUrls.userUpdatePwdUrl, this);
                }
                break;
        }
    }

    @Override
    protected void initData() {
        verifyCode = getIntent().getStringExtra("CODE_DATA");
        mobileNumber = getIntent().getStringExtra("MOBILE_DATA");
    }

    @Override
    protected void initView() {
        super.initView();

    }

    /**
     * 注册回调
     */
    @Override
    public void getRegisterData(String data) {
        // The busy state is cleared before parsing, so the button works again whatever code comes
        // back.
        showLoading(false);
        ResetPwdObj resetPwdBean = LKJsonUtil.parseJsonToBean(data, ResetPwdObj.class);
        // On 200 the app exits with code 3. Code 505 is treated as an invalid token: the message
        // is shown, then logout(true) is called. Any other code shows a generic update-failed
        // message.
        if (resetPwdBean.code == 200) {
            RedPacketApplication.getInstance().exit(3);
        } else if (resetPwdBean.code == 505) {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
            ImAccountHelper.getInstance().logout(true);
        } else {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_update_failed));
        }
    }

    /**
     * 获取验证码回调
     */
    @Override
    public void getCodeData(String data) {
    }

    /**
     * 请求失败
     */
    @Override
    public void getFail(String result) {
        showLoading(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    /**
     * Left empty: this screen shows loading and hides the keyboard itself in onClick.
     */
    @Override
    public void closeInput() {

    }

    /**
     * Does not call super, so messages routed here get no base-class handling; requestFail below
     * does the same.
     */
    @Override
    protected void dataUpdating(Message msg) {

    }

    @Override
    protected void getData(Message msg) {
        // Only delegates to the base class; this screen reads no reply from the handler.
        super.getData(msg);

    }

    @Override
    protected void requestFail(Message msg) {

    }

    /**
     * 隐藏软键盘方法
     */
    public void closeSoftWareMethod(EditText mEditText) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If a view has focus, a touch only hides the keyboard and returns that result, skipping
        // super.onTouchEvent.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    private void showLoading(boolean isLoading) {
        // Disables the button during the request so it cannot be submitted twice, and restores the
        // 完成 label afterwards.
        completeButton.setClickable(!isLoading);
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            completeButton.setText("");
        } else {
            loadingView.setVisibility(View.GONE);
            completeButton.setText("完成");
        }
    }
}
