/*
 * Walks the pay-password and login-password flows under settings → account safety against the
 * in-process server. Pay passwords are entered on a number-pad view, inside a dialog or held by a
 * screen, by clicking grid positions. The pad's title and result texts show which step a flow is
 * in, and the store's user record shows what was finally saved. SMS codes are read from the
 * store's codes map after the app asks for one. Each flow has a success test and a test of its
 * refusals, with the stored password checked unchanged after failures.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.im.sendrp.PersonalRedActivity;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.WithdrawActivity;
import cc.vv.lkdouble.ui.view.PasswordView;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 支付密码：首次设置、凭旧密码修改、凭短信验证码重置 */
public class AccountSafeActivityTest extends AppTestBase {

    private static final String PHONE = "13800000001";

    /** 从主界面侧栏进入 设置 → 账户安全 */
    private AccountSafeActivity openAccountSafe() {
        click(signIn(PHONE, "abc123"), R.id.ll_setting);
        click(follow(SettingActivity.class), R.id.iov_safe_account);
        return follow(AccountSafeActivity.class);
    }

    /** 在密码键盘上按下这些数字（位置 0-8 为 1-9，位置 10 为 0） */
    private static void keys(View pwdView, String digits) {
        GridView grid = pwdView.findViewById(R.id.gv_keyboard);
        for (char c : digits.toCharArray()) {
            // Digits 1–9 map to positions 0–8 and 0 maps to position 10, e.g. "105" presses 0, 10,
            // 4.
            int pos = c == '0' ? 10 : c - '1';
            grid.performItemClick(null, pos, pos);
        }
        // An always-true waitFor, here for the work the call lets run before the pad's title or
        // result is read.
        waitFor(() -> true);
    }

    private static View dialogPad() {
        // The pad inside the most recent dialog, so this only works while the password dialog is
        // the latest one.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(R.id.pv_psd);
    }

    private static String title(View pwdView) {
        return ((TextView) pwdView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String result(View pwdView) {
        return ((TextView) pwdView.findViewById(R.id.tv_suc_or_fail)).getText().toString();
    }

    /** 替身发出的短信验证码（等到应用也收到回复） */
    static String smsCode(String type) {
        // Codes are keyed by phone and code type joined with "/", e.g. the phone followed by
        // "/update", and the first array element is the code itself.
        assertTrue(waitFor(() -> LkServer.store().codes.containsKey(PHONE + "/" + type)));
        // A fixed 300 ms wall-clock wait follows once the code exists in the store.
        long t = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > t);
        return LkServer.store().codes.get(PHONE + "/" + type)[0];
    }

    private static String payPwd() {
        return LkServer.store().byPhone(PHONE).payPwd;
    }

    /** Sets the pay password 123456, then opens its change screen as the settings do. */
    private ResetDigitPassWordActivity openDigitReset(AccountSafeActivity safe) {
        // Once a pay password exists, the same settings entry leads to the change screen instead
        // of the first-time dialog.
        setFirstPassword(safe, "123456");
        click(safe, R.id.iov_setting_pay);
        click(follow(SettingPayPassWordActivity.class), R.id.iov_digit_password);
        return follow(ResetDigitPassWordActivity.class);
    }

    private void setFirstPassword(AccountSafeActivity safe, String pin) {
        click(safe, R.id.iov_setting_pay);
        // The first-time dialog must be open and showing before the pad is read.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View pad = dialogPad();
        // After six digits the title moves from the first-entry prompt to the confirm prompt;
        // matching entries end with the success toast.
        assertEquals(safe.getString(R.string.string_first_pay_password), title(pad));
        keys(pad, pin);
        assertEquals(safe.getString(R.string.string_confirm_new_password), title(pad));
        keys(pad, pin);
        assertTrue(waitFor(() -> safe.getString(R.string.string_setting_success).equals(toast())));
    }

    @Test
    public void firstPayPasswordIsSetThenWithdrawAsksToVerify() {
        AccountSafeActivity safe = openAccountSafe();
        setFirstPassword(safe, "123456");
        assertEquals("123456", payPwd());
        // 提现：已有支付密码，只要求输入
        LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT", "pay@example.com");
        WithdrawActivity w = launch(WithdrawActivity.class, null);
        click(w, R.id.tv_confirm_rollout);
        // passwordView is read reflectively; its title shows that only entry of the existing
        // password is asked for.
        assertEquals("请输入支付密码", title(ReflectionHelpers.<PasswordView>getField(w, "passwordView")));
        // 发个人红包：同样只要求输入
        PersonalRedActivity red = launch(PersonalRedActivity.class, new Intent().putExtra("USER_MOBILE", "13800000009"));
        assertEquals("请输入支付密码", title(ReflectionHelpers.<PasswordView>getField(red, "passwordView")));
        // 再点设置支付密码，进入修改而不是再建
        click(safe, R.id.iov_setting_pay);
        // This time the change screen is expected, not the first-time dialog.
        follow(SettingPayPassWordActivity.class);
    }

    @Test
    public void payPasswordIsChangedWithTheOldOne() {
        AccountSafeActivity safe = openAccountSafe();
        ResetDigitPassWordActivity r = openDigitReset(safe);
        click(r, R.id.iov_remember_pwd);
        View pad = dialogPad();
        keys(pad, "123456");
        // A correct old password gives the check-success result text, after which the pad moves
        // on.
        assertTrue(waitFor(() -> r.getString(R.string.string_finger_print_check_success).equals(result(pad))));
        // The one second advanced lets the pad leave the result and show the new-password prompt.
        advance(1000);
        assertEquals(r.getString(R.string.string_input_new_password), title(pad));
        keys(pad, "654321");
        assertEquals(r.getString(R.string.string_confirm_new_password), title(pad));
        keys(pad, "654321");
        assertTrue(waitFor(() -> r.getString(R.string.string_setting_success).equals(result(pad))));
        assertEquals("654321", payPwd());
    }

    @Test
    public void payPasswordIsResetBySms() {
        AccountSafeActivity safe = openAccountSafe();
        click(openDigitReset(safe), R.id.iov_forget_pwd);
        AccountVerificationActivity v = follow(AccountVerificationActivity.class);
        click(v, R.id.tv_get_auth_code);
        // smsCode waits for the updatePay code that the tap above requested.
        type(v, R.id.et_auth_code, smsCode("updatePay"));
        click(v, R.id.tv_next);
        SettingPayPassActivity s = follow(SettingPayPassActivity.class);
        type(s, R.id.et_new_password, "246810");
        type(s, R.id.et_renew_password, "246810");
        click(s, R.id.tv_complete);
        assertTrue(waitFor(() -> "修改成功".equals(toast())));
        assertEquals("246810", payPwd());
    }

    @Test
    public void loginPasswordIsChangedBySmsThenTheNewOneLogsIn() {
        click(openAccountSafe(), R.id.iov_setting_psb);
        AccountVerificationActivity v = follow(AccountVerificationActivity.class);
        assertTrue(texts(v).toString(), texts(v).toString().contains(PHONE));
        click(v, R.id.tv_get_auth_code);
        type(v, R.id.et_auth_code, smsCode("update"));
        click(v, R.id.tv_next);
        ResetPasswordActivity r = follow(ResetPasswordActivity.class);
        type(r, R.id.et_new_password, "newpw789");
        type(r, R.id.et_renew_password, "newpw789");
        click(r, R.id.tv_complete);
        // Changing the login password ends with the log-in-again toast; the stored password is
        // then checked and used on a new login screen.
        assertTrue(waitFor(() -> r.getString(R.string.string_repeat_login).equals(toast())));
        assertEquals("newpw789", LkServer.store().byPhone(PHONE).password);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_login_account, PHONE);
        type(login, R.id.et_login_password, "newpw789");
        click(login, R.id.tv_login);
        // follow returning the main screen means the new password signed in.
        follow(RedPacketActivity.class);
    }

    // ---------------------------------------------------------------- 各界面的检查

    @Test
    public void accountSafeRefusesDifferingEntries() {
        AccountSafeActivity safe = openAccountSafe();
        click(safe, R.id.iov_setting_pay);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        View pad = dialogPad();
        keys(pad, "123456");
        keys(pad, "654321");
        // Two different six-digit entries give the not-same result on the pad.
        assertEquals(safe.getString(R.string.string_password_not_same), result(pad));
        // After 1.5 s the dialog has closed with no pay password stored, and the next tap starts
        // again at the first-entry prompt.
        advance(1500);
        assertFalse(d.isShowing());
        assertNull(payPwd());
        // 重新打开：从第一次输入开始
        setFirstPassword(safe, "112233");
        assertEquals("112233", payPwd());
    }

    @Test
    public void resetDigitRefusesAWrongOldPasswordAndDifferingNewOnes() {
        AccountSafeActivity safe = openAccountSafe();
        ResetDigitPassWordActivity r = openDigitReset(safe);
        click(r, R.id.iov_remember_pwd);
        View pad = dialogPad();
        keys(pad, "111111");
        // A wrong old password shows the failed result and, one second later, the old-password
        // prompt again.
        assertTrue(waitFor(() -> r.getString(R.string.string_finger_print_check_failed).equals(result(pad))));
        advance(1000);
        assertEquals(r.getString(R.string.string_input_old_password), title(pad));
        keys(pad, "123456");
        assertTrue(waitFor(() -> r.getString(R.string.string_finger_print_check_success).equals(result(pad))));
        advance(1000);
        // Differing new entries send the pad back to the new-password prompt, and the stored
        // password stays 123456.
        keys(pad, "654321");
        keys(pad, "654320");
        assertEquals(r.getString(R.string.string_password_not_same), result(pad));
        advance(1000);
        assertEquals(r.getString(R.string.string_input_new_password), title(pad));
        assertEquals("123456", payPwd());
    }

    @Test
    public void smsResetRefusesAWrongCodeAndBadPayPasswords() {
        AccountSafeActivity safe = openAccountSafe();
        click(openDigitReset(safe), R.id.iov_forget_pwd);
        AccountVerificationActivity v = follow(AccountVerificationActivity.class);
        click(v, R.id.tv_get_auth_code);
        String code = smsCode("updatePay");
        // Picks a code sure to be wrong: 000001 if the real code is 000000, otherwise 000000.
        type(v, R.id.et_auth_code, code.equals("000000") ? "000001" : "000000");
        click(v, R.id.tv_next);
        assertEquals(v.getString(R.string.string_input_right_auth_code), toast());
        type(v, R.id.et_auth_code, code);
        click(v, R.id.tv_next);
        SettingPayPassActivity s = follow(SettingPayPassActivity.class);
        // Each row holds the new password, its repeat and the name of the string resource expected
        // as the toast: empty, differing, five digits, and a letter among six characters.
        String[][] cases = {{"", "", "string_toast_password_empt"}, {"123456", "123457", "string_toast_password_no"},
                {"12345", "12345", "string_setting_six_password"}, {"12345a", "12345a", "string_setting_six_number"}};
        for (String[] c : cases) {
            type(s, R.id.et_new_password, c[0]);
            type(s, R.id.et_renew_password, c[1]);
            click(s, R.id.tv_complete);
            // The resource id is looked up by name, so a renamed string makes getIdentifier return
            // 0 and getString throw.
            assertEquals(s.getString(s.getResources().getIdentifier(c[2], "string", s.getPackageName())), toast());
        }
        // None of the refused entries changed the stored pay password.
        assertEquals("123456", payPwd());
    }

    @Test
    public void resetPasswordRefusesBadLoginPasswords() {
        click(openAccountSafe(), R.id.iov_setting_psb);
        AccountVerificationActivity v = follow(AccountVerificationActivity.class);
        click(v, R.id.tv_get_auth_code);
        type(v, R.id.et_auth_code, smsCode("update"));
        click(v, R.id.tv_next);
        ResetPasswordActivity r = follow(ResetPasswordActivity.class);
        // Login-password cases: empty, differing, an underscore counted as a special character,
        // and five characters, under the length limit.
        String[][] cases = {{"", "", "string_toast_password_empt"}, {"abc123", "abc124", "string_toast_password_no"},
                {"abc_123", "abc_123", "string_toast_password_isspecial"}, {"abc12", "abc12", "string_toast_password_limit"}};
        for (String[] c : cases) {
            type(r, R.id.et_new_password, c[0]);
            type(r, R.id.et_renew_password, c[1]);
            click(r, R.id.tv_complete);
            assertEquals(r.getString(r.getResources().getIdentifier(c[2], "string", r.getPackageName())), toast());
        }
        // The login password keeps the value it was registered with.
        assertEquals("abc123", LkServer.store().byPhone(PHONE).password);
    }
}
