/*
 * Resets the six-digit pay password by checking the old one and then taking a new one twice, all
 * inside one password dialog. initData builds the dialog and its input callback, which acts on two
 * flags: verifyingOldPassword selects the old-password check, and confirmingNewPassword selects
 * between the first and second new entry. Server calls go out through LKPostRequest tagged 111 or
 * 112, and dataUpdating's branches for those codes read arg2 as the result code. Delayed handler
 * messages 100, 101, 10 and 9 move the dialog between steps. Step 9 cancels the dialog and calls
 * initData to rebuild it.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.listener.ActionListener;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.ui.view.LKUpdatePwdView;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * Activity for reset the digit password.
 */
@LKContentView(R.layout.activity_reset_digit_password)
public class ResetDigitPassWordActivity extends WhiteSBBaseActivity{
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.tv_user_mobile)
    private TextView mobileText;
    @LKViewInject(R.id.iov_remember_pwd)
    private IMSetOptionView rememberPwdOption;
    @LKViewInject(R.id.iov_forget_pwd)
    private IMSetOptionView forgetPwdOption;
    /**
     * Set in initView so that ResetPasswordActivity can finish this screen after a pay password
     * reset by code succeeds.
     */
    public static ResetDigitPassWordActivity instances;
    private String userId;
    private String userToken;
    //content view of the password input dialog
    private View passwordInputView;
    private Dialog inputDialog;
    private LKUpdatePwdView passwordView;
    /**
     * True while the dialog expects the old password. It is cleared only after the server accepts
     * that password (111 with arg2 200).
     */
    private boolean verifyingOldPassword = true;
    /**
     * True only between the first and second entry of the new password.
     */
    private boolean confirmingNewPassword = false;
    private String oldPassword;
    private String firstNewPassword;

    /**
     * The remember-password option opens the dialog built in initData. The forget-password option
     * leads to account verification instead.
     */
    @LKEvent({R.id.ll_back,R.id.iov_remember_pwd,R.id.iov_forget_pwd})
    private void onViewClick(View view){
        Intent intent;
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.iov_remember_pwd:
                inputDialog.show();
                break;
            case R.id.iov_forget_pwd:
                intent = new Intent(this, AccountVerificationActivity.class);
                // Uses the key that ResetPasswordActivity reads to choose its six-digit pay
                // password path. Any non-empty value selects that path there.
                intent.putExtra("UPDATE_PAY_PASSWORD","UPDATE_PAY_PASSWORD");
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void getData(Message msg) {

    }

    /**
     * Runs the dialog's step machine. 111 and 112 are server replies. 100, 101, 10 and 9 are
     * internal steps, sent one second later so the result message stays visible first.
     */
    @Override
    protected void dataUpdating(Message updateMessage) {
        switch (updateMessage.what) {
            // 跳转至下一步
            case 100:
                // Step 100 starts new-password entry, both after a verified old password and after
                // a mismatched confirmation.
                passwordView.showKeyboard();
                passwordView.clearPassword();
                passwordView.setTitle(getResources()
                        .getString(R.string.string_input_new_password));
                break;
            // Step 101 only clears the digits and keeps the title, so the user retries the old
            // password.
            case 101:
                passwordView.showKeyboard();
                passwordView.clearPassword();
                // clear password
                break;
            // Step 10 asks for the same password again. Setting the flag here makes the next
            // finished input take the confirm branch.
            case 10:
                passwordView.setTitle(getResources().getString(R.string.string_confirm_new_password));
                passwordView.clearPassword();
                confirmingNewPassword = true;
                break;
            case 111:
                passwordView.showResultIcon();
                switch (updateMessage.arg2){
                    case 200:
                        // Clearing this flag sends later inputs to the new-password branches.
                        verifyingOldPassword = false;
                        passwordView.showResult(true, getResources().getString(R.string.string_finger_print_check_success));
                        mHandler.sendEmptyMessageDelayed(100,1000);
                        break;
                    case 505:
                        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
                        // arg2 505 shows the token-error toast and logs out through
                        // ImAccountHelper. No follow-up step is scheduled.
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        passwordView.showResult(false, getResources().getString(R.string.string_finger_print_check_failed));
                        mHandler.sendEmptyMessageDelayed(101,1000);
                        break;
                }
                break;
            // The update reply goes to step 9 whether it succeeds or fails, so any failure also
            // ends the dialog session.
            case 112:
                passwordView.showResultIcon();
                switch (updateMessage.arg2){
                    case 200:
                        passwordView.showResult(true, getResources().getString(R.string.string_setting_success));
                        // Resets both flags so a reopened dialog starts again at the old-password
                        // check.
                        verifyingOldPassword = true;
                        confirmingNewPassword = false;
                        mHandler.sendEmptyMessageDelayed(9,1000);
                        break;
                    case 505:
                        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        passwordView.showResult(false, getResources().getString(R.string.string_finger_print_check_failed));
                        mHandler.sendEmptyMessageDelayed(9,1000);
                        break;
                }
                break;
            case 9:
                inputDialog.cancel();
                // initData inflates a new input view and a new dialog, so the next session starts
                // from a fresh view.
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestFail(Message requestFailMsg) {
        closeLoader();
    }

    @Override
    protected void initView() {
        super.initView();
        // Publishes this instance for finishRelatedActivities in ResetPasswordActivity.
        instances = this;
        // User id and token come from preferences with an empty default. Both go into every
        // request made here.
        userId = LKPrefUtils.getString("USER_ID","");
        userToken = LKPrefUtils.getString("USER_TOKEN","");
        titleView.setText(getResources().getString(R.string.string_reset_password));
        titleView.setVisibility(View.VISIBLE);
        rememberPwdOption.setIMJumpInfo(getResources().getString(R.string.string_remember_old_password));
        forgetPwdOption.setIMJumpInfo(getResources().getString(R.string.string_forget_old_password));
        forgetPwdOption.setLineVisible(false);
        String usermobile = LKPrefUtils.getString("USER_MOBILE","");
        mobileText.setText(getResources().getString(R.string.string_for)+usermobile+getResources().getString(R.string.string_reset_pay_password));

    }

    @Override
    protected void initData() {
        // Must run before the remember-password click, which calls inputDialog.show().
        passwordInputView = LayoutInflater.from(this).inflate(R.layout.layout_input_password,null);
        inputDialog = LKDialogUtils.getDialog(this,passwordInputView,R.style.UserDetailsDialogStyle,0,false);
        passwordView = (LKUpdatePwdView) passwordInputView.findViewById(R.id.pv_psd);
        passwordView.setTitle(getResources().getString(R.string.string_input_old_password));
        //连续输入6位密码的回调
        passwordView.setOnFinishInput(new ActionListener() {
            @Override
            public void onStart() {
                // onStart closes the dialog and puts the flow back at the old-password step.
                inputDialog.cancel();
                confirmingNewPassword = false;
                verifyingOldPassword = true;
                passwordView.clearPassword();
                passwordView.setTitle(getResources().getString(R.string.string_input_old_password));
            }

            @Override
            public void onStartWith(String pwd8888) {
                if(verifyingOldPassword){
                    passwordView.setTitle(getResources().getString(R.string.string_input_old_password));
                    // Kept here because the update request at step 112 needs the old password
                    // along with the new one.
                    oldPassword = pwd8888;
                    passwordView.showLoading();
                    String URL = ServerUrls.doublePayVerificationUrl;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userId);
                    params.put("token", userToken);
                    params.put("password", pwd8888);
                    Message msg = new Message();
                    msg.what = 111;
                    LKPostRequest.getData(mHandler,URL,params,msg,false);
                }else{
                    passwordView.setTitle(getResources()
                            .getString(R.string.string_input_new_password));
                    // First new entry: it is stored and step 10 is queued, with no server call
                    // yet.
                    if(!confirmingNewPassword){
                        firstNewPassword = pwd8888;
                        mHandler.sendEmptyMessage(10);
                    }else{
                        // Both entries match, so the update request is sent with the saved old
                        // password. For example, 123456 followed by 123456 posts and is tagged
                        // 112.
                        if(pwd8888.equals(firstNewPassword)){
                            passwordView.showLoading();
                            String URL = ServerUrls.doublePayUpdatePwdByOldUrl;
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("uid", userId);
                            params.put("token", userToken);
                            params.put("oldPassword", oldPassword);
                            params.put("newPassword", firstNewPassword);
                            Message msg = new Message();
                            msg.what = 112;
                            LKPostRequest.getData(mHandler,URL,params,msg,false);
                        }else{
                            // A mismatch, such as 123456 then 654321, resets to the first-entry
                            // state. After one second step 100 asks for the new password again.
                            confirmingNewPassword = false;
                            passwordView.showResult(false, getResources()
                                    .getString(R.string.string_password_not_same));
                            mHandler.sendEmptyMessageDelayed(100,1000);
                        }
                    }

                }

            }

            @Override
            public void onStop() {

            }
        });

        // Any dismissal, including the cancel calls above, resets the flags and clears the input.
        // A later show() therefore always begins at the old-password check.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.cancel();
                verifyingOldPassword = true;
                confirmingNewPassword = false;
                passwordView.clearPassword();
                passwordView.setTitle(getResources()
                        .getString(R.string.string_input_old_password));
            }
        });
    }
}
