/*
 * Starts QQ login through a singleton: getInstance stores the Activity in a static field, login
 * builds a Tencent client for the app id and opens the QQ login screen with a listener that
 * reports to the caller's LoginListener, and onActivityResult hands the returned Intent to that
 * listener.
 */
package tech.galvirix.lk_mobile_sdk.d.c.login.qq;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.Tencent;

import tech.galvirix.lk_mobile_sdk.d.c.login.LoginListener;

public class QqLogin {

    private static QqLogin instance;
    private static Activity activity;
    private String scope = "all";
    private QqLoginListener listener;

    private QqLogin() {
    }

    public static QqLogin getInstance(Activity activity) {
        QqLogin.activity = activity;
        if (instance == null) {
            instance = new QqLogin();
        }
        return instance;
    }

    public Tencent login(String appId, LoginListener loginListener){
        Tencent tencent = Tencent.createInstance(appId, activity);
        listener = QqLoginListener.getInstance(loginListener, tencent, activity);
        // A session that is still valid is logged out first, so both branches end in a fresh login
        // screen.
        if(!tencent.isSessionValid()) {
            tencent.login(activity, scope, listener);
        } else {
            tencent.logout(activity);
            tencent.login(activity, scope, listener);
        }
        return tencent;
    }


    /**
     * The result goes to the listener kept from the most recent login call, so this must follow
     * login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Tencent tencent){
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

}
