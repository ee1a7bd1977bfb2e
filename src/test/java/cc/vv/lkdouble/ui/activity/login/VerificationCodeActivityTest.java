/*
 * Checks that the code-entry screen rejects an empty field and a mismatched code, each with its
 * own toast. After both, the screen must neither finish nor start another screen.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Intent;

import org.junit.Test;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class VerificationCodeActivityTest extends AppTestBase {

    @Test
    public void anEmptyOrWrongCodeShowsItsMessageAndStays() {
        Intent i = new Intent(getApplication(), VerificationCodeActivity.class);
        i.putExtra("MOBILE_DATA", "13800000001");
        i.putExtra("IS_FORGET_PASSWORD", false);
        // The code typed later differs from this extra, so the second submit is expected to fail
        // with the wrong-code message.
        i.putExtra("CODE_DATA", "123456");
        VerificationCodeActivity v = launch(VerificationCodeActivity.class, i);
        click(v, R.id.tv_code_next);
        assertEquals("请输入验证码", toast());
        type(v, R.id.et_input_code, "654321");
        click(v, R.id.tv_code_next);
        assertEquals("验证码错误", toast());
        assertFalse(v.isFinishing());
        // A null next-started activity shows that the wrong code never led on to the following
        // screen.
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }
}
