/*
 * Exercises the phone-entry screen in its two uses. The create-account link leads through code
 * entry and password setting to the interest picker and the main screen, and the forget-password
 * link leads through a code to a new password. askCode is the shared start: it opens login,
 * follows the chosen link and submits a phone. Codes are read straight from the server store under
 * the phone plus "/save" or "/update", so each test types the code the app was sent. The last test
 * checks that a bad or wrongly registered number leaves both screens open and starts no activity.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Register and reset, both started from the login screen's links to this screen. */
public class InputMobileActivityTest extends AppTestBase {

    @Test
    public void registerGoesFromPhoneThroughCodeAndPasswordToInterestsAndTheMainScreen() {
        // The whole flow runs for two different number prefixes so the checks are not tied to one
        // number.
        for (String phone : new String[]{"13800000001", "15900000002"}) {
            VerificationCodeActivity v = askCode(R.id.tv_creat_account, phone);
            // codes holds an array per key, and the resend test below relies on element 0 being
            // the latest code.
            type(v, R.id.et_input_code, LkServer.store().codes.get(phone + "/save")[0]);
            click(v, R.id.tv_code_next);
            SettingPasswordActivity p = follow(SettingPasswordActivity.class);
            type(p, R.id.et_set_password, "pass123");
            type(p, R.id.et_confirm_password, "pass123");
            click(p, R.id.tv_complete);
            InterestAtivity interests = follow(InterestAtivity.class);
            Store.User u = LkServer.store().byPhone(phone);
            assertEquals("pass123", u.password);
            assertEquals(u.uid, LKPrefUtils.getString("USER_ID", ""));
            // A fresh registration must set the stored-login flag ISFRISTLOGIN.
            assertTrue(LKPrefUtils.getBoolean("ISFRISTLOGIN", false));
            GridView grid = interests.findViewById(R.id.gv_interest);
            // Interests load asynchronously, so the grid is polled until all nine items are
            // present before anything is clicked.
            assertTrue(waitFor(() -> grid.getCount() == 9));
            grid.performItemClick(null, 0, 0);
            // Positions 0 and 2 must be saved as "101,103".
            grid.performItemClick(null, 2, 2);
            click(interests, R.id.tv_interest_btn);
            follow(RedPacketActivity.class);
            assertEquals("101,103", u.interest);
            assertTrue(interests.isFinishing());
        }
    }

    @Test
    public void resetByCodeMakesTheOldPasswordFailAndTheNewOneLogIn() {
        register("13800000001", "old123");
        VerificationCodeActivity v = askCode(R.id.tv_forget_password, "13800000001");
        String first = LkServer.store().codes.get("13800000001/update")[0];
        // 61 seconds pass so the resend button can be clicked again.
        advance(61000);
        click(v, R.id.tv_code_rep);
        // A resend replaces element 0, so waiting for it to change shows that a new code was
        // issued.
        assertTrue(waitFor(() -> !first.equals(LkServer.store().codes.get("13800000001/update")[0])));
        // Lets 300 ms of real time pass before typing. waitFor's result is ignored because only
        // the delay matters here.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        // Once a new code has been sent, the first code must be refused.
        type(v, R.id.et_input_code, first);
        click(v, R.id.tv_code_next);
        assertEquals("验证码错误", toast());
        type(v, R.id.et_input_code, LkServer.store().codes.get("13800000001/update")[0]);
        click(v, R.id.tv_code_next);
        NewPasswordActivity n = follow(NewPasswordActivity.class);
        type(n, R.id.et_set_new_password, "new456");
        type(n, R.id.et_confirm_new_password, "new456");
        click(n, R.id.tv_new_complete);
        // Completing the reset must close both the new-password screen and the code screen.
        assertTrue(waitFor(() -> n.isFinishing() && v.isFinishing()));
        assertEquals("new456", LkServer.store().byPhone("13800000001").password);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_login_account, "13800000001");
        type(login, R.id.et_login_password, "old123");
        click(login, R.id.tv_login);
        assertTrue(waitFor(() -> "密码错误".equals(toast())));
        type(login, R.id.et_login_password, "new456");
        click(login, R.id.tv_login);
        follow(RedPacketActivity.class);
    }

    @Test
    public void aBadPhoneOrOneInTheWrongStateIsRefusedAndStays() {
        register("13800000001", "abc123");
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tv_creat_account);
        InputMobileActivity in = follow(InputMobileActivity.class);
        // A seven-digit number fails the format check, and an already registered number is refused
        // on the register path.
        String[][] cases = {{"1380000", "请填写正确的手机号"}, {"13800000001", "该手机号已注册"}};
        for (String[] c : cases) {
            type(in, R.id.et_input_account, c[0]);
            click(in, R.id.tv_input_next);
            assertTrue(c[1], waitFor(() -> c[1].equals(toast())));
        }
        // The forget-password link is clicked on the same login screen, and there an unregistered
        // number is refused.
        click(login, R.id.tv_forget_password);
        InputMobileActivity forgot = follow(InputMobileActivity.class);
        type(forgot, R.id.et_input_account, "13800000002");
        click(forgot, R.id.tv_input_next);
        assertTrue(waitFor(() -> "该手机号未注册".equals(toast())));
        assertFalse(in.isFinishing() || forgot.isFinishing());
        // Drains every started intent. Only intents without a component are allowed, so no screen
        // may have been opened.
        for (Intent i; (i = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.toString(), i.getComponent());
        }
    }

    /**
     * link is a view id on the login screen, which lets the same helper start both the register
     * and the reset flow.
     */
    private static VerificationCodeActivity askCode(int link, String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, link);
        InputMobileActivity in = follow(InputMobileActivity.class);
        type(in, R.id.et_input_account, phone);
        click(in, R.id.tv_input_next);
        return follow(VerificationCodeActivity.class);
    }
}
