/*
 * Declares the network operations that AccountManager hands off after its local checks. Every
 * method returns void and reports through a callback, so results come back whenever the
 * implementation calls it. Each method takes a caller-supplied url.
 */
package tech.galvirix.lk_mobile_sdk.account.manager;

import android.content.Context;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.LoginCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.UserInfoCallback;

/********************************
 * 功 能: 管理接口类
 */
public interface AccountService {
    void register(Context context, String account, String verifycode, String password, String repassword,String url, CodeCallback callback);
    void modifyUserInfo(Context context, String url, String sessionid,String token,String type, String key, ModifyInfoCallback callback);
    void login(Context context, String account, String password,final String url, LoginCallback callback);
    void getVerifyCode(Context context, String phone, String url,CodeCallback callback);
    /**
     * The only method here without a Context.
     */
    void getUserInfo(String url, String sessionid,String token,UserInfoCallback callback);

    void registerWithCode(Context context, String phone, String verifycode, String password, String repassword,String url, CodeCallback callback);

    /**
     * url comes before token, so callers must pass the arguments in this order.
     */
    void resetPassword(Context context, String phone, String verifycode, String password, String url, String token,CodeCallback callback);
}
