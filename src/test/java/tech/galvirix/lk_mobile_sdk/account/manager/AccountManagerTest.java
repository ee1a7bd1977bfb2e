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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cc.vv.lkdouble.server.LkServer;
import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.LoginCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.UserInfoCallback;
import tech.galvirix.lk_mobile_sdk.config.ApiUrls;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDatabase;
import tech.galvirix.lk_mobile_sdk.persondata.UserInfo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.galvirix.lk_mobile_sdk.SdkTests.await;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {

    private static final String PHONE = "13912345678";

    /** Records what the manager hands back through its callbacks. */
    static class Rec implements CodeCallback, LoginCallback, ModifyInfoCallback, UserInfoCallback {
        volatile String result;
        boolean closed;

        public void getCodeData(String data) { result = data; }
        public void getFail(String msg) { result = "FAIL " + msg; }
        public void getRegisterData(String data) { result = data; }
        public void closeInput() { closed = true; }
        public void getLoginData(String data) { result = data; }
        public void saveInfo(String r) { result = r; }
        public void requestFailed() { result = "FAIL"; }
        public void tokenFaile() { }
        public void onUserInfo(String r) { result = r; }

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
    public void accountJobsAgainstServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager am = new AccountManager(app, new AccountServiceImpl());
        Rec r = new Rec();
        String base = ApiUrls.baseUrl;

        // local checks answer with a toast and send nothing
        am.login("12345", "abc123", ApiUrls.loginUrl, r);
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        am.register(PHONE, "1234", "ab1", "ab1", ApiUrls.registerUrl, r);
        assertEquals(" 请设置6-12位密码", ShadowToast.getTextOfLatestToast());
        am.registerWithCode(PHONE, "1234", "abc123", "abc124", ApiUrls.updatePwdUrl, r);
        assertEquals("两次密码不一样，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(r.closed);

        // send code, register, login
        String code = r.run(() -> am.getVerifyCode(PHONE, ApiUrls.sendCodeUrl + "/" + PHONE + "/save", r)).getString("data");
        JSONObject reg = r.run(() -> am.register(PHONE, code, "abc123", "abc123", ApiUrls.registerUrl, r));
        assertEquals(200, reg.getInt("code"));
        String uid = reg.getJSONObject("data").getJSONObject("userInfo").getString("uid");
        assertEquals(200, r.run(() -> am.login(PHONE, "abc123", ApiUrls.loginUrl, r)).getInt("code"));

        // reset the login password with a code, then log in with the new one
        String code2 = r.run(() -> am.getVerifyCode(PHONE, ApiUrls.sendCodeUrl + "/" + PHONE + "/update", r)).getString("data");
        assertEquals(200, r.run(() -> am.registerWithCode(PHONE, code2, "xyz789", "xyz789", ApiUrls.updatePwdUrl, r)).getInt("code"));
        JSONObject login = r.run(() -> am.login(PHONE, "xyz789", ApiUrls.loginUrl, r));
        assertEquals(200, login.getInt("code"));
        String token = login.getJSONObject("data").getString("token");

        // reset the pay password
        String code3 = r.run(() -> am.getVerifyCode(PHONE, ApiUrls.sendCodeUrl + "/" + PHONE + "/updatePay", r)).getString("data");
        assertEquals(200, r.run(() -> am.resetPassword(uid, code3, "123456", token,
                base + "api/double/pay/V0_0_1/updatePwdByCode", r)).getInt("code"));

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
