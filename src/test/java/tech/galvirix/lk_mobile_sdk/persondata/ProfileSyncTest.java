/*
 * Checks that ProfileSync uploads locally edited profile fields and then copies them into the
 * stored old profile. The test registers an account on LkServer with a send-code call and a
 * register call. It seeds PersonDao with old and new copies that differ in nickname and address,
 * then starts ProfileSync and waits until the old copy matches the edits. Finally it logs in to
 * read the server's view of the user.
 */
package tech.galvirix.lk_mobile_sdk.persondata;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cc.vv.lkdouble.server.LkServer;
import tech.galvirix.lk_mobile_sdk.config.ApiUrls;
import tech.galvirix.lk_mobile_sdk.http.HttpCallback;
import tech.galvirix.lk_mobile_sdk.http.HttpClient;
import tech.galvirix.lk_mobile_sdk.http.RequestParams2;

import static org.junit.Assert.assertEquals;
import static tech.galvirix.lk_mobile_sdk.SdkTests.await;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileSyncTest {

    /**
     * Posts alternating key and value arguments as form fields and waits for the success body; for
     * example post(url, "a", "1", "b", "2") sends a=1 and b=2, while an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static String post(String url, String... kv) {
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the body back to this method.
        final String[] out = new String[1];
        RequestParams2 p = new RequestParams2();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        new HttpClient().post(url, p, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                out[0] = result;
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void sendsChangedFields() throws Exception {
        LkServer.start();
        LkServer.reset();
        // Resetting the cached database singleton keeps the profile rows of other tests out of
        // this one.
        ReflectionHelpers.setStaticField(PersonDatabase.class, "instance", null);
        // a user on the server
        final String[] code = new String[1];
        // The send-code reply is JSON whose data field holds the code, which the register call
        // below needs.
        new HttpClient().get(ApiUrls.sendCodeUrl + "/13912340000/save", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                code[0] = result;
            }
        });
        await(() -> code[0] != null);
        // Registration returns data.userInfo.uid and data.token, and both are passed to
        // ProfileSync.
        JSONObject data = new JSONObject(post(ApiUrls.registerUrl, "account", "13912340000",
                "code", new JSONObject(code[0]).getString("data"), "password", "abc123")).getJSONObject("data");
        String uid = data.getJSONObject("userInfo").getString("uid");
        String token = data.getString("token");

        // stored profile, then a local edit of two fields
        PersonDao dao = new PersonDao(RuntimeEnvironment.getApplication());
        UserInfo2 p = new UserInfo2();
        p.phoneNumber = "13912340000";
        p.nickname = "阿明";
        // Old and new copies both start from this insert, so they differ only in the two fields
        // edited next.
        dao.insertPerson(p, "0");
        dao.updateNewField(PersonDbContract.COL_NICKNAME, "小明");
        dao.updateNewField(PersonDbContract.COL_ADDRESS, "杭州");

        // Constructing ProfileSync is all it takes to start the sync, and the instance is not
        // kept; the second argument is null here.
        new ProfileSync(dao, null, dao.getOldPerson(), dao.getNewPerson(), ApiUrls.registerUserInfoUrl, uid, token);
        // The sync finishes asynchronously; the test waits until both edited fields have been
        // copied into the old profile.
        await(() -> "杭州".equals(dao.getOldPerson().address) && "小明".equals(dao.getOldPerson().nickname));

        // the server now holds them
        JSONObject user = new JSONObject(post(ApiUrls.loginUrl, "account", "13912340000", "password", "abc123"))
                .getJSONObject("data").getJSONObject("userInfo");
        // The login reply's userInfo comes from the server, so these checks show the edits reached
        // it and not only the local database.
        assertEquals("小明", user.getString("nickname"));
        assertEquals("杭州", user.getString("address"));
    }
}
