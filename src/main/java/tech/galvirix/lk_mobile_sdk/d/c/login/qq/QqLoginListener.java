/*
 * Handles QQ sign-in callbacks in two phases through one shared listener. The first non-empty
 * result is the login response, which is reported and then used to request the user profile
 * through this same listener; the next non-empty result is reported as user info. A flag tracks
 * which phase is awaited, and cancel or error resets it to the login phase. Every field except the
 * flag is static, so each getInstance call replaces the callback, Tencent client and activity used
 * by any pending request.
 */
package tech.galvirix.lk_mobile_sdk.d.c.login.qq;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.d.c.login.LoginListener;

/**
 * QQ登录时的回调，登录成功后再获取用户信息
 */
public class  QqLoginListener implements IUiListener {
    private static QqLoginListener instance;
    /** 用在回调函数中实际的一些操作，后面跟着接口实现 */
    private static LoginListener callback;
    private static Tencent tencent;
    private static Activity activity;
    /** true表示等待登录结果，false表示等待用户信息结果 */
    private boolean loginPending = true;

    /**
     * Stores the arguments before returning the singleton, so a later call redirects the callbacks
     * of an earlier one.
     */
    public static QqLoginListener getInstance(LoginListener callback, Tencent tencent, Activity activity) {
        QqLoginListener.callback = callback;
        QqLoginListener.activity = activity;
        QqLoginListener.tencent = tencent;
        if (instance == null) {
            instance = new QqLoginListener();
        }
        return instance;
    }

    /**
     * 用登录返回的token和openid请求用户信息
     * @param values 登录返回的数据
     */
    private void fetchUserInfo(final JSONObject values) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // If any of the three keys is missing, JSONException skips the profile request
                    // but still sets the flag false, so the next non-empty result is treated as
                    // user info.
                    String token = values.getString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
                    String expires = values.getString(com.tencent.connect.common.Constants.PARAM_EXPIRES_IN);
                    String openId = values.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID);
                    tencent.setOpenId(openId);
                    tencent.setAccessToken(token, expires);
                    UserInfo info = new UserInfo(activity, tencent.getQQToken());
                    // Set before getUserInfo so the profile response reaching onComplete goes to
                    // onUserInfo rather than starting another fetch.
                    loginPending = false;
                    if (instance == null) {
                        instance = new QqLoginListener();
                    }
                    info.getUserInfo(instance);
                } catch (JSONException e) {
                    loginPending = false;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onCancel() {
        callback.onLoginCancel();
        loginPending = true;
    }

    @Override
    public void onComplete(Object o) {
        if (o != null) {
            JSONObject response = (JSONObject)o;
            // An empty object is ignored without changing the phase.
            if (response != null && response.length() == 0) {
                //noinspection UnnecessaryReturnStatement
                return;
            }
            else if (loginPending) {
                callback.onLoginSuccess(response.toString());
                fetchUserInfo(response);
            }
            else if (!loginPending) {
                callback.onUserInfo(response.toString());
                // Returns to the login phase for the next sign-in.
                loginPending = true;
            }
        }
    }

    @Override
    public void onError(UiError uiError) {
        callback.onLoginError(uiError.toString());
        loginPending = true;
    }

}
