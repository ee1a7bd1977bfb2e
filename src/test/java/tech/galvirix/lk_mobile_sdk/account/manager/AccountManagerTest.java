/*
 * Runs AccountManager against the local test server. A user is registered through the send-code
 * and register endpoints, a token is added to the server store by hand, and the manager's modify
 * and read calls are checked through their callbacks. The server starts once per class and is
 * reset before each test. The PersonDatabase singleton is cleared so every test opens its local
 * store fresh.
 */
package tech.galvirix.lk_mobile_sdk.account.manager;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cc.vv.lkdouble.AppTestBase;
import cc.vv.lkdouble.server.LkServer;
import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.UserInfoCallback;
import tech.galvirix.lk_mobile_sdk.config.ApiUrls;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDatabase;
import tech.galvirix.lk_mobile_sdk.persondata.UserInfo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.galvirix.lk_mobile_sdk.SdkTests.await;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {

    private static final String PHONE = "13912345678";

    /** Records what the manager hands back through its callbacks. */
    static class Rec implements ModifyInfoCallback, UserInfoCallback {
        volatile String result;

        public void saveInfo(String r) { result = r; }
        public void requestFailed() { result = "FAIL"; }
        /**
         * A token failure leaves result null, so run keeps waiting until the 15 second limit and
         * fails.
         */
        public void tokenFaile() { }
        public void onUserInfo(String r) { result = r; }

        /**
         * result is cleared first so that an answer left over from an earlier call cannot end the
         * wait. A FAIL result is not JSON, so parsing it throws and fails the test.
         */
        JSONObject run(Runnable call) throws Exception {
            result = null;
            call.run();
            await(() -> result != null);
            return new JSONObject(result);
        }
    }

    @BeforeClass
    public static void server() {
        LkServer.start();
    }

    @Before
    public void setUp() {
        LkServer.reset();
        ReflectionHelpers.setStaticField(PersonDatabase.class, "instance", null);
    }

    @Test
    public void modifyAndReadUserInfoAgainstServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager am = new AccountManager(app, new AccountServiceImpl());
        Rec r = new Rec();
        // The send-code endpoint returns the code in data, and registration needs that same code.
        String code = new JSONObject(AppTestBase.call(ApiUrls.sendCodeUrl + "/" + PHONE + "/save", null)).getString("data");
        AppTestBase.call(ApiUrls.registerUrl, "account=" + PHONE + "&password=abc123&code=" + code);
        String uid = LkServer.store().byPhone(PHONE).uid;
        String token = "sdk-token";
        // The manager's calls carry this token, which the store now maps to the new user.
        LkServer.store().tokens.put(token, uid);

        // modify a field: stored locally and announced
        new PersonDao(app).insertPerson(new UserInfo2(), "0");
        assertEquals(200, r.run(() -> am.modifyUserInfo(ApiUrls.registerUserInfoUrl, uid, token, "nickname", "小明", r)).getInt("code"));
        assertEquals("小明", new PersonDao(app).getOldPerson().nickname);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("BROADCAST_UPDATE_PERFORMANCE", sent.get(sent.size() - 1).getAction());

        // user info
        JSONObject info = r.run(() -> am.getUserInfo(ApiUrls.getUserInfoByIdUrl + "?uid=" + uid + "&token=" + token, uid, token, r));
        assertTrue(info.toString().contains("小明"));
    }
}
