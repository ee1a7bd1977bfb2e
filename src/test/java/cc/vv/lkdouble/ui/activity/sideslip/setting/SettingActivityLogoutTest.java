/*
 * Logs out from settings twice in a row with two accounts, which shows that a second sign-in after
 * a logout also works. Each pass first cancels the confirm dialog and then confirms it. It then
 * checks that the login screen follows, that settings and the main screen close, and that a fresh
 * start lands on login again.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;
import cc.vv.lkdouble.ui.activity.login.SScreenActivity;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging out from the settings screen. */
public class SettingActivityLogoutTest extends AppTestBase {

    @Test
    public void logOutComesBackToLoginAndTheNextStartShowsLoginAgain() {
        for (String phone : new String[]{"13800000001", "13900000002"}) {
            RedPacketActivity main = signIn(phone, "abc123");
            click(main, R.id.ll_setting);
            SettingActivity s = follow(SettingActivity.class);
            click(s, R.id.tv_exit_app);
            // Cancel leaves settings open; the dialog is the latest one Robolectric recorded.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            assertFalse(s.isFinishing());
            click(s, R.id.tv_exit_app);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            follow(LoginActivity.class);
            assertTrue(s.isFinishing() && main.isFinishing());
            // Passing false as the default means the flag is either cleared or stored as false.
            assertFalse(LKPrefUtils.getBoolean("ISFRISTLOGIN", false));
            launch(SScreenActivity.class, null);
            advance(15000);
            follow(LoginActivity.class);
        }
    }
}
