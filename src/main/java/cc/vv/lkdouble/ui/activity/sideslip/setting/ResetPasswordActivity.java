/*
 * Sets a new password after code verification, in one of two modes chosen by the
 * UPDATE_PAY_PASSWORD intent extra. With no such extra, the login password must pass character and
 * length checks and goes to AccountManager.registerWithCode. With it, the pay password must be
 * exactly six characters and goes to AccountManager.resetPassword along with the stored user id
 * and token. Replies come back through the CodeCallback methods, which clear the loading state and
 * act on the parsed result code.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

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
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.KeyboardUtils;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 忘记密码
 */
@LKContentView(R.layout.activity_reset_psw)
public class ResetPasswordActivity extends WhiteSBBaseActivity implements CodeCallback {
    /**
     * Null or empty selects the login-password mode. Any other value selects the pay-password
     * mode.
     */
    private String updatePayPassword;
    /**
     * The verification code from the CODE_DATA extra, passed to both AccountManager calls.
     */
    private String codeData;
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.et_new_password)
    private EditText newPasswordEdit;
    @LKViewInject(R.id.et_renew_password)
    private EditText renewPasswordEdit;
    @LKViewInject(R.id.tv_complete)
    private TextView completeView;

    @LKEvent({R.id.ll_back,R.id.tv_complete})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // Checks run in order and the first failure shows a toast and returns. The checks are:
            // the first field must not be empty, and both fields must match.
            case R.id.tv_complete:
                String newPassWord = newPasswordEdit.getText().toString();
                String newPassWord2 = renewPasswordEdit.getText().toString();
                String usermobile = LKPrefUtils.getString("USER_MOBILE", "");
                if (TextUtils.isEmpty(newPassWord)) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_empt));
                    return;
                } else if (!newPassWord.equals(newPassWord2)) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_no));
                    return;
                } else {
                    if(TextUtils.isEmpty(updatePayPassword)){
                        // Login mode also requires PasswordValidator.isAlphanumeric and no space,
                        // underscore or dollar sign. Then the trimmed length must be at least 6:
                        // for example, abc12 is rejected with the length toast and abc123 passes.
                        if (!PasswordValidator.isAlphanumeric(newPassWord)) {
                            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_isspecial));
                            return;
                        } else {
                            if(newPassWord.indexOf(" ")==-1&&newPassWord.indexOf("_")==-1&&newPassWord.indexOf("$")==-1){
                                if (newPassWord.toString().trim().length( )< 6) {
                                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_limit));
                                    return;
                                }
                            }else{
                                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_password_isspecial));
                                return;
                            }
                        }

                        AccountManager.getInstance(this).registerWithCode(usermobile, codeData, newPassWord, newPassWord2, ServerUrls.userUpdatePwdUrl, this);
                    }else{
                        // Pay mode checks only the length. 123456 is accepted, while 12345 and
                        // 1234567 get the six-digit toast.
                        if(newPassWord.length()==6){
                            String userID = LKPrefUtils.getString("USER_ID","");
                            String usertoken = LKPrefUtils.getString("USER_TOKEN","");
                            AccountManager.getInstance(this).resetPassword(userID,codeData, newPassWord, usertoken, ServerUrls.doublePayUpdatePwdByCodeUrl, this);
                        }else{
                            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_setting_six_password));
                            return;
                        }
                    }
                }
                // Reached only after a request has started. The button stays unclickable until
                // getFail or getRegisterData turns it back on, which blocks a second submission
                // while one is pending.
                KeyboardUtils.hideSoftInput(this);
                showLoader();
                completeView.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
    }

    @Override
    protected void requestFail(Message requestFailMsg) {
        super.requestFail(requestFailMsg);
    }

    @Override
    protected void dataUpdating(Message updateMessage) {
        super.dataUpdating(updateMessage);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText(getResources().getString(R.string.string_reset_password));
        titleView.setVisibility(View.VISIBLE);
        // Both extras are read here, so the mode is fixed for the life of this screen.
        codeData = getIntent().getStringExtra("CODE_DATA");
        updatePayPassword = getIntent().getStringExtra("UPDATE_PAY_PASSWORD");
    }

    @Override
    public void getCodeData(String s) {

    }

    @Override
    public void closeInput() {

    }

    /**
     * On a failed request, re-enables the button and shows a network error toast. The server
     * message passed in is not shown.
     */
    @Override
    public void getFail(String msg) {
        closeLoader();
        completeView.setClickable(true);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    @Override
    public void getRegisterData(String s) {
        closeLoader();
        completeView.setClickable(true);
        // Parses the reply into ResetPwdObj and branches on its code.
        ResetPwdObj obj = LKJsonUtil.parseJsonToBean(s, ResetPwdObj.class);
        if (obj.code ==200) {
           // A changed login password ends the session through logout and asks the user to log in
           // again.
           if(TextUtils.isEmpty(updatePayPassword)){
               ImAccountHelper.getInstance().logout(true);
               LKToastUtil.showToastShort(this, getResources().getString(R.string.string_repeat_login));
           }else{
               // A changed pay password closes this screen and every still-registered screen in
               // the reset flow.
               LKToastUtil.showToastShort(this, "修改成功");
               finish();
               finishRelatedActivities();
           }
        } else if (obj.code==505) {
            LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
            ImAccountHelper.getInstance().logout(true);
        }else {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_update_failed));
        }
    }

    /**
     * If a view has focus, a touch hides the soft keyboard and returns that call's result, so
     * super.onTouchEvent is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
    /**
     * Finishes each flow screen that has published itself in its static instances field. Null
     * entries are skipped.
     */
    private void finishRelatedActivities(){
        SettingPayPassWordActivity payPassWordActivity = SettingPayPassWordActivity.instances;
        if(payPassWordActivity!=null){
            payPassWordActivity.finish();
        }

        ResetDigitPassWordActivity resetDigitPassWordActivity = ResetDigitPassWordActivity.instances;
        if(resetDigitPassWordActivity!=null){
            resetDigitPassWordActivity.finish();
        }
        AccountVerificationActivity accountVerificationActivity = AccountVerificationActivity.instances;
        if(accountVerificationActivity!=null){
            accountVerificationActivity.finish();
        }
    }
}
