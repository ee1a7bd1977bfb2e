/*
 * Turns each account operation into one HTTP request on a new HttpClient and passes the outcome to
 * the caller's callback. Login, both registrations, password reset and the profile save POST form
 * parameters, while the verification code and user info use a GET on the url alone. Registration,
 * code registration and password reset share requestRegister, so all three report success through
 * getRegisterData and failure through getFail. Only the profile save reads the response body; on
 * success it updates local PersonDao data and sends a broadcast.
 */
package tech.galvirix.lk_mobile_sdk.account.manager;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.LoginCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.UserInfoCallback;
import tech.galvirix.lk_mobile_sdk.core.util.LogHelper;
import tech.galvirix.lk_mobile_sdk.http.HttpCallback;
import tech.galvirix.lk_mobile_sdk.http.HttpClient;
import tech.galvirix.lk_mobile_sdk.http.RequestParams2;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;

/********************************
 * 功 能: 接口实现类，客户端账号功能实现具体操作服务类
 */
public class AccountServiceImpl implements AccountService {

    /**
     * Sends account, code, password and a fixed osName of Android; repassword is not sent.
     */
    @Override
    public void register(final Context context, String account, String verifycode, String password, String repassword, final String url, final CodeCallback callback) {

        RequestParams2 params = new RequestParams2();
        params.put("account",account);
        params.put("code",verifycode);
        params.put("password",password);
        params.put("osName","Android");

        requestRegister(url,params,callback);
    }

    /**
     * Here type arrives as uid's neighbour in the call: saveUserInfo receives type as key (the
     * field name) and key as value.
     */
    @Override
    public void modifyUserInfo(Context context, String url, String uid,String token,String type, String key, ModifyInfoCallback callback) {

        saveUserInfo(context,url,uid,token,type,key,callback);

    }

    @Override
    public void login(Context context, String account, String password, final String url, final LoginCallback callback) {

        RequestParams2 params = new RequestParams2();
        params.put("account",account);
        params.put("password",password);
        requestLogin(url,params,callback);
    }

    /**
     * The phone number is not added to the request; the GET goes to url as given.
     */
    @Override
    public void getVerifyCode(Context context, String phone, String url,CodeCallback callback) {

        requestVerifyCode(url,callback);
    }

    private void requestVerifyCode(final String url, final CodeCallback callback) {

        // The callback receives the raw response body without parsing.
        new HttpClient().get(url, new HttpCallback() {

            @Override
            public void onStart() {
                super.onStart();
                LogHelper.log("galvirix", "result获取验证码==" + url);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                LogHelper.log("galvirix", "result获取验证码成功==" + result);

                callback.getCodeData(result);
            }


            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                LogHelper.log("galvirix", "result获取验证码失败==" + strMsg);
                callback.getFail(strMsg);
            }
        });
    }

    /**
     * uid and token are not used; the GET relies on url alone.
     */
    @Override
    public void getUserInfo(String url, String uid, String token,UserInfoCallback callback) {
        requestUserInfo(url,callback);
    }

    /**
     * Same as register but without osName.
     */
    @Override
    public void registerWithCode(Context context, String phone, String verifycode, String password, String repassword,String url, CodeCallback callback) {
        RequestParams2 params = new RequestParams2();
        params.put("account",phone);
        params.put("code",verifycode);
        params.put("password",password);
        requestRegister(url,params,callback);
    }

    /**
     * The phone argument is sent under the uid key, and success arrives through getRegisterData
     * because requestRegister is reused.
     */
    @Override
    public void resetPassword(Context context, String phone, String verifycode, String password, String url, String token, CodeCallback callback) {
        RequestParams2 params = new RequestParams2();
        params.put("uid",phone);
        params.put("code",verifycode);
        params.put("password",password);
        params.put("token",token);
        requestRegister(url,params,callback);
    }

    private void requestUserInfo(final String url, final UserInfoCallback callback) {

        new HttpClient().get(url, new HttpCallback() {

            @Override
            public void onStart() {
                super.onStart();
                LogHelper.log("galvirix", "result获取用户个人信息==" + url);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                LogHelper.log("galvirix", "result获取用户个人信息成功==" + result);

                callback.onUserInfo(result);
            }


            // A failure only writes a log line; the UserInfoCallback is not called, so the caller
            // gets no result.
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                LogHelper.log("galvirix", "result获取用户个人信息失败==" + strMsg);

            }
        });

    }

    private void requestLogin(final String url, final RequestParams2 params, final LoginCallback callback){
        new HttpClient().post(url, params, new HttpCallback() {

            @Override
            public void onStart() {
                super.onStart();
                LogHelper.log("galvirix", "result登录==" + url);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                LogHelper.log("galvirix", "result登录成功==" + result);

                callback.getLoginData(result);
            }


            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                LogHelper.log("galvirix", "result登录失败==" + strMsg);
                callback.getFail(strMsg);
            }

        });
    }

    private void requestRegister(final String url, final RequestParams2 params, final CodeCallback callback){

        new HttpClient().post(url, params, new HttpCallback() {

            @Override
            public void onStart() {
                super.onStart();
                LogHelper.log("galvirix", "result注册==" + url);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogHelper.log("galvirix", "result注册成功==" + result);

                callback.getRegisterData(result);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                LogHelper.log("galvirix", "result注册失败==" + strMsg);
                callback.getFail(strMsg);
            }

        });
    }

    /**
     * 保存修改后的用户信息
     * @param context
     * @param url
     * @param uid
     * @param token
     * @param key
     * @param value
     */
    private void saveUserInfo(final Context context, final String url, String uid, String token, final String key, final String value, final ModifyInfoCallback callback){
        // Posts uid, token and one form field named by key with value as its content.
        HttpClient a = new HttpClient();
        RequestParams2 params = new RequestParams2();
        params.put("uid",uid);
        params.put("token",token);
        params.put(key,value);
        a.post(url, params, new HttpCallback() {


            @Override
            public void onStart() {
                super.onStart();

                LogHelper.log("galvirix", "result保存修改用户信息==" + url);

            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                LogHelper.log("galvirix", "保存修改用户信息成功==" + result);
                try {
                    JSONObject o = new JSONObject(result);
                    // On code 200 the new value is stored locally first, then data.performance is
                    // read (0 if absent, via optInt) and stored as a string, and the broadcast is
                    // sent. If data is missing, getJSONObject throws, so the field update has
                    // already happened but the performance update and broadcast are skipped.
                    if (o.optInt("code") == 200){
                        PersonDao dao = new PersonDao(context);
                        dao.updateOldField(key,value);
                        JSONObject data = o.getJSONObject("data");
                        int performance = data.optInt("performance");

                        dao.updateOldPerformance(performance + "");
                        context.sendBroadcast(new Intent("BROADCAST_UPDATE_PERFORMANCE"));
                    }else if (o.optInt("code") == 505){
                        callback.tokenFaile();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs for every success response, including 505 and text that is not JSON, so
                // saveInfo can follow tokenFaile.
                callback.saveInfo(result);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);

                // The caller hears of this failure only through requestFailed; saveInfo is not
                // called.
                callback.requestFailed();
                LogHelper.log("galvirix", "保存修改用户信息失败==" + strMsg);
            }

        });

    }
}
