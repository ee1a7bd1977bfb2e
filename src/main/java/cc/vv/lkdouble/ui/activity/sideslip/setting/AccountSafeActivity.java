/*
 * Runs the account-security screen, which opens the login-password flow or first asks the server
 * whether a pay password exists. getData reads that answer: "0" shows the two-step input dialog
 * built by showPayPasswordDialog, and "1" opens SettingPayPassWordActivity. The dialog's input
 * listener and dataUpdating share firstInput, newPassword and confirmPassword. The first entry is
 * stored and message 10 retitles the view; the second is compared and either posted as message 120
 * or rejected, and message 9 then rebuilds the dialog. dataUpdating reads the outcome of message
 * 120 from arg2.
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
import cc.vv.lkdouble.bean.PayPwdObj;
import cc.vv.lkdouble.listener.ActionListener;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.ui.view.LKUpdatePwdView;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 应用设置 --- 账户安全（支付密码 /登录密码）
 */
@LKContentView(R.layout.activity_account_safe)
public class AccountSafeActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleText;

    @LKViewInject(R.id.iov_setting_psb)
    private IMSetOptionView loginPwdOption;

    @LKViewInject(R.id.iov_setting_pay)
    private IMSetOptionView payPwdOption;

    /**
     * Replaced on every call to showPayPasswordDialog, so the handlers always act on the most
     * recently built dialog.
     */
    private Dialog payPwdDialog;

    /**
     * Belongs to the current payPwdDialog and is replaced together with it.
     */
    private LKUpdatePwdView pwdInputView;

    /**
     * true means the next completed entry is the new password, and false means it is the
     * confirmation. It is set back to true whenever the dialog is rebuilt through onStart or
     * dismissal.
     */
    private boolean firstInput = true;  // 判断首次输入或二次输入密码，首次为初始化密码
    private String newPassword;
    private String confirmPassword;

    /**
     * Read once in initView and sent with the set-password POST; the pay-option tap reads its own
     * fresh copies instead.
     */
    private String userId;
    private String userToken;

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            // Sent 1500 ms after mismatched entries, so the error stays visible before the dialog
            // is cancelled and replaced.
            case 9:  // 密码不一致
                payPwdDialog.cancel();
                showPayPasswordDialog();
                break;

            case 10:  // 首次输入成功后，传递过来的标识
                // After the first entry the same view is reused for the confirmation, with a new
                // title and the typed digits cleared.
                pwdInputView.setTitle(getResources().getString(R.string.string_confirm_new_password));
                pwdInputView.clearPassword();
                break;

            case 120:
                // Called for every result code, before the code is examined.
                pwdInputView.showResultIcon();
                switch (msg.arg2) {
                    case 200:
                        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_setting_success));
                        // Only a 200 result writes "1" under USER_WITHDRAW_PASSWORD and closes the
                        // dialog.
                        LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", "1");
                        payPwdDialog.cancel();
                        break;
                    // 505 is treated as a rejected token here and in getData: the user is logged
                    // out, and this branch does not cancel the dialog.
                    case 505:
                        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                    default:
                        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_setting_failed));
                        payPwdDialog.cancel();
                        break;
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        titleText.setText(getResources().getString(R.string.string_account_safe));
        titleText.setVisibility(View.VISIBLE);

        payPwdOption.setIMJumpInfo(getResources().getString(R.string.string_setting_pay_password));
        // The divider line is turned off only on the pay option.
        payPwdOption.setLineVisible(false);
        loginPwdOption.setIMJumpInfo(getResources().getString(R.string.string_setting_login_password));

        // Each value falls back to an empty string when not stored and is sent as is.
        userId = LKPrefUtils.getString("USER_ID", "");
        userToken = LKPrefUtils.getString("USER_TOKEN", "");
    }

    @Override
    protected void initData() {
        // Builds the dialog up front so payPwdDialog and pwdInputView are not null when getData,
        // requestFail or a handler message uses them; payPwdDialog.show() is called only from
        // getData.
        showPayPasswordDialog();
    }

    @LKEvent({R.id.ll_back, R.id.iov_setting_pay, R.id.iov_setting_psb})
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.iov_setting_pay: // 设置支付密码
                String uid = LKPrefUtils.getString("USER_ID", "");
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                // Example: uid 42 and token abc give doublePayFindPwdUrl + "42?token=abc". The uid
                // is appended with no separator, so the base URL must end exactly where the id
                // begins.
                String payUrl = ServerUrls.doublePayFindPwdUrl + uid + "?token=" + token;
                LKGetRequest.getData(this.mHandler, payUrl, PayPwdObj.class, true);
                break;

            case R.id.iov_setting_psb: // 设置登录密码
                startActivity(new Intent(AccountSafeActivity.this, AccountVerificationActivity.class));
                break;
        }
    }

    @Override
    protected void requestFail(Message msg) {
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_network_erro));
        // Relies on pwdInputView having been created in initData.
        pwdInputView.setLoading(false);
        closeLoader();
    }

    @Override
    protected void getData(Message msg) {
        closeLoader();
        // Only PayPwdObj replies are handled; any other object is ignored.
        if (msg.obj instanceof PayPwdObj) {
            PayPwdObj payPwdObj = (PayPwdObj) msg.obj;
            if (payPwdObj.code == 200) {
                String flag = payPwdObj.data;
                // Any data value other than "0" or "1" leads to no action.
                if ("0".equals(flag)) { // 未设置支付密码
                    payPwdDialog.show();
                } else if ("1".equals(flag)) {  // 已经设置，进行修改
                    startActivity(new Intent(AccountSafeActivity.this, SettingPayPassWordActivity.class));
                }
            } else if (payPwdObj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastShort(this,getResources().getString(R.string.string_network_erro));
            }
        }
    }

    /**
     * 输入支付密码对话框
     */
    private void showPayPasswordDialog() {

        // Each call inflates a new view and dialog and overwrites both fields; nothing keeps a
        // reference to the previous ones.
        View view = LayoutInflater.from(AccountSafeActivity.this).inflate(R.layout.layout_input_password, null);
        payPwdDialog = LKDialogUtils.getDialog(this, view, R.style.UserDetailsDialogStyle, 0, false);
        pwdInputView = (LKUpdatePwdView) view.findViewById(R.id.pv_psd); 
        // 第一次输入密码
        pwdInputView.setTitle(getResources().getString(R.string.string_first_pay_password));
        pwdInputView.setOnFinishInput(new ActionListener() {

            @Override
            public void onStartWith(String text) { // 密码输入完成
                // firstInput decides whether this entry is the new password or the confirmation.
                if (firstInput == true) { // 第一次输入
                    newPassword = text;
                    firstInput = false;
                    // The retitle is done through the handler's case 10, not directly here.
                    mHandler.sendEmptyMessage(10);
                } else {  // 输入确认密码
                    confirmPassword = text;
                    // 密码一致发送请求
                    if (newPassword.equals(confirmPassword)) {
                        pwdInputView.showLoading();  // 显示加载动画
                        String modifyPasswordUrl = ServerUrls.doublePayAddPwdUrl;
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("uid", userId);
                        map.put("token", userToken);
                        map.put("password", confirmPassword);
                        Message message = new Message();
                        // The 120 tag matches the case in dataUpdating that reads the server
                        // result code from arg2.
                        message.what = 120;  // 设置密码
                        LKPostRequest.getData(AccountSafeActivity.this.mHandler, modifyPasswordUrl, map, message, false);
                    } else {
                        pwdInputView.showResult(false, getResources().getString(R.string.string_password_not_same));
                        mHandler.sendEmptyMessageDelayed(9, 1500);
                    }

                }

            }

            @Override
            public void onStart() {
                // Restarts the flow: cancel the dialog, reset firstInput and build a new dialog.
                payPwdDialog.cancel();
                firstInput = true;
                showPayPasswordDialog();
            }

            @Override
            public void onStop() {

            }
        });

        // Dismissal resets firstInput and builds a fresh dialog, so the next show always starts at
        // the first entry with a new input view.
        payPwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firstInput = true;
                // 对话框消失后重新创建
                showPayPasswordDialog();
                dialogInterface.cancel();
            }
        });
    }
}
