/*
 * Checks login against the test server. A successful sign-in must store the user's id, mobile,
 * token, invite code and withdraw-password flag in preferences. Each bad input must show its own
 * message while the button stays clickable and no screen opens. The last test replaces the server
 * with a JDK HttpServer on the same port that replies with an unexpected code, then restarts the
 * usual server in finally so later tests still have it.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Intent;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.server.LkServer;
import cc.vv.lkdouble.server.Store;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void logInStoresTheUserFetchesTheAccountAndOpensTheMainScreen() {
        for (String phone : new String[]{"13800000001", "13900000002"}) {
            signIn(phone, "abc123");
            Store.User u = LkServer.store().byPhone(phone);
            assertEquals(u.uid, LKPrefUtils.getString("USER_ID", ""));
            assertEquals(phone, LKPrefUtils.getString("USER_MOBILE", ""));
            // The stored token must map back to the user's uid in the server's token table.
            assertEquals(u.uid, LkServer.store().tokens.get(LKPrefUtils.getString("USER_TOKEN", "")));
            assertEquals(u.invitedCode, LKPrefUtils.getString("USER_INVITE_CODE", ""));
            assertEquals("0", LKPrefUtils.getString("USER_WITHDRAW_PASSWORD", ""));
            assertTrue(LKPrefUtils.getBoolean("ISFRISTLOGIN", false));
        }
    }

    @Test
    public void badInputAndAWrongPasswordShowTheirMessageAndStay() {
        register("13800000001", "abc123");
        LoginActivity login = launch(LoginActivity.class, null);
        // Each case breaks one rule and keeps the rest valid. The last case passes every local
        // check and is rejected only by the server.
        String[][] cases = {
                {"1380000000", "abc123", "请填写正确的手机号"},
                {"13800000001", "", "密码不能为空"},
                {"13800000001", "abc1", "密码最少为6位"},
                {"13800000001", "abc_123", "密码只支持数字和字母组合"},
                {"13800000001", "abc124", "密码错误"},
        };
        for (String[] c : cases) {
            type(login, R.id.et_login_account, c[0]);
            type(login, R.id.et_login_password, c[1]);
            click(login, R.id.tv_login);
            assertTrue(c[2], waitFor(() -> c[2].equals(toast())));
            // The button must be clickable again after each failure, or the next case could not be
            // submitted.
            assertTrue(login.findViewById(R.id.tv_login).isClickable());
        }
        assertFalse(login.isFinishing());
        // Any started intent with a component would mean a screen was opened.
        for (Intent i; (i = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.toString(), i.getComponent());
        }
        assertFalse(LKPrefUtils.getBoolean("ISFRISTLOGIN", false));
    }

    @Test
    public void anUnexpectedReplyCodeShowsTheServerMessageAndFreesTheButton() throws Exception {
        // The stand-in only answers 200, 400 and 500: for this case a tiny server takes its port.
        LkServer.stop();
        // The port is taken from the login URL, so the app's requests reach this server unchanged.
        // A backlog of 0 means the system default.
        HttpServer busy = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", new java.net.URL(ServerUrls.userLoginUrl).getPort()), 0);
        busy.createContext("/", ex -> {
            byte[] b = "{\"code\":503,\"message\":\"服务维护中\",\"data\":null}".getBytes("UTF-8");
            // The HTTP status is 200 while the body's code is 503, so the message shown must come
            // from the body.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        busy.start();
        try {
            LoginActivity login = launch(LoginActivity.class, null);
            type(login, R.id.et_login_account, "13800000001");
            type(login, R.id.et_login_password, "abc123");
            click(login, R.id.tv_login);
            assertTrue(waitFor(() -> "服务维护中".equals(toast())));
            assertTrue(login.findViewById(R.id.tv_login).isClickable());
        } finally {
            // Stops at once and starts the usual server again, even when an assertion has failed.
            busy.stop(0);
            LkServer.start();
        }
    }
}
