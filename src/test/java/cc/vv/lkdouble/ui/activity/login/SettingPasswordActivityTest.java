/*
 * Drives the password-setting screen through each rejected input and checks the toast it shows.
 * Four bad pairs are typed into the two fields and submitted in turn. Then a valid pair is sent
 * with a code the server refuses, and the test checks that no account was created for the phone.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Intent;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class SettingPasswordActivityTest extends AppTestBase {

    @Test
    public void passwordsThatDifferOrBreakTheRulesOrACodeTheServerRefusesShowTheirMessage() {
        Intent i = new Intent(getApplication(), SettingPasswordActivity.class);
        i.putExtra("MOBILE_DATA", "13800000001");
        i.putExtra("CODE_DATA", "000000");
        SettingPasswordActivity p = launch(SettingPasswordActivity.class, i);
        // Each row holds the password, the confirmation and the expected toast. The second
        // expected message starts with a space, and the exact comparison keeps it.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc12", "abc12", " 请设置6-12位密码"},
                {"abc 123", "abc 123", "密码只支持数字和字母组合"}, {"abc123", "abc124", "两次密码不一样，请重新输入"}};
        for (String[] c : cases) {
            type(p, R.id.et_set_password, c[0]);
            type(p, R.id.et_confirm_password, c[1]);
            click(p, R.id.tv_complete);
            // Both fields are retyped for every case, so no earlier input carries into the next
            // check.
            assertEquals(c[2], toast());
        }
        type(p, R.id.et_set_password, "abc123");
        type(p, R.id.et_confirm_password, "abc123");
        click(p, R.id.tv_complete);
        // This is polled because the refusal comes back from the server, not from a check on the
        // device.
        assertTrue(waitFor(() -> "验证码错误或已过期".equals(toast())));
        assertNull(LkServer.store().byPhone("13800000001"));
    }
}
