/*
 * Opens the new-password screen directly with a mobile number and the code "000000". It checks the
 * message for each invalid password pair, then checks that a valid pair is refused by the server,
 * the screen stays open and the stored password is unchanged.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Intent;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.server.LkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class NewPasswordActivityTest extends AppTestBase {

    @Test
    public void badPasswordsOrAWrongCodeShowTheirMessageAndKeepTheOldPassword() {
        register("13800000001", "old123");
        Intent i = new Intent(getApplication(), NewPasswordActivity.class);
        i.putExtra("MOBILE_DATA", "13800000001");
        i.putExtra("CODE_DATA", "000000");
        NewPasswordActivity n = launch(NewPasswordActivity.class, i);
        // Each pair breaks one rule: empty, mismatched, a special character, then too short.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc123", "abc124", "两次输入的密码不一致"},
                {"abc_123", "abc_123", "密码不能包含特殊字符"}, {"abc1", "abc1", "密码长度为6-16位"}};
        for (String[] c : cases) {
            type(n, R.id.et_set_new_password, c[0]);
            type(n, R.id.et_confirm_new_password, c[1]);
            click(n, R.id.tv_new_complete);
            assertEquals(c[2], toast());
        }
        type(n, R.id.et_set_new_password, "new456");
        type(n, R.id.et_confirm_new_password, "new456");
        click(n, R.id.tv_new_complete);
        // Only the valid pair reaches the server, so its refusal is awaited rather than read at
        // once.
        assertTrue(waitFor(() -> "修改失败".equals(toast())));
        assertFalse(n.isFinishing());
        assertEquals("old123", LkServer.store().byPhone("13800000001").password);
    }
}
