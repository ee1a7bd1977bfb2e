/*
 * Checks account input on the device and passes valid requests to an AccountService, which makes
 * the network calls. When a check fails, a toast shows the reason and the method returns at once,
 * without calling the callback or the service. When every check passes, callback.closeInput() runs
 * first and then the matching service method. getInstance keeps one shared manager backed by
 * AccountServiceImpl, and the public constructor lets another service be supplied.
 */
package tech.galvirix.lk_mobile_sdk.account.manager;

import android.content.Context;
import android.text.TextUtils;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.LoginCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.callback.UserInfoCallback;
import tech.galvirix.lk_mobile_sdk.core.util.PasswordValidator;
import tech.galvirix.lk_mobile_sdk.core.util.ToastUtil;

/********************************
 * 功 能: 管理模块统一管理类
 */
public class AccountManager {

    /**
     * Used for toasts and passed to each service call that takes a Context.
     */
    private Context context;
    private AccountService accountService;
    /**
     * Created lazily; after that, getInstance ignores its context argument and keeps the first
     * one.
     */
    private static AccountManager instance;

    public AccountManager(Context context, AccountService accountService){
        this.context = context;
        this.accountService = accountService;
    }

    public static AccountManager getInstance(Context context){
        if(instance == null){
            instance = new AccountManager(context, new AccountServiceImpl());
        }
        return instance;
    }
    /**
     * The password rules run in this order: non-empty, at least 6 characters, accepted by
     * isAlphanumeric, no space, underscore or dollar sign, and equal to repassword, so the first
     * rule that fails picks the toast. Account and code are not checked. Example: "abc12" stops at
     * the length rule, and "abc123" with repassword "abc124" stops at the last rule.
     */
    public void register(String account, String verifycode, String password,
                         String repassword,final String url, final CodeCallback callback){
        //本地校验密码
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context,"密码不能为空");
            return;
        }
        if (password.length() < 6) {
            ToastUtil.show(context," 请设置6-12位密码");
            return;
        }
        if (PasswordValidator.isAlphanumeric(password) == false){
            ToastUtil.show(context, "密码只支持数字和字母组合");
            return;
        }

        // This runs apart from isAlphanumeric, so a password holding any of these three characters
        // is stopped here.
        if (password.indexOf(" ") != -1 || password.indexOf("_") != -1 || password.indexOf("$") != -1){
            ToastUtil.show(context,"密码只支持数字和字母组合");
            return;
        }

        if (!password.equals(repassword)) {
            ToastUtil.show(context,"两次密码不一样，请重新输入");
            return;
        }
        // Reached only when every check passes; rejected input leaves the input open and the
        // callback is not called.
        callback.closeInput();
        accountService.register(context, account, verifycode, password, repassword,url,callback);
    }

    /**
     * There are no local checks; in saveUserInfo, type becomes the form field name and key becomes
     * its value.
     */
    public void modifyUserInfo(String url, String sessionid,String token,String type, String key, final ModifyInfoCallback callback){
        accountService.modifyUserInfo(context,url,sessionid,token,type,key, callback);
    }

    /**
     * The account goes through isMobile first; then the password must be non-empty, pass
     * isAlphanumeric and the character rule, and be at least 6 characters after trimming. There is
     * no repeat password here.
     */
    public void login(String account, String password,final String url,final LoginCallback callback){
        //本地校验账号和密码
        if (!PasswordValidator.isMobile(account)) {
            ToastUtil.show(context,"请填写正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context,"密码不能为空");
            return;
        }

        if (PasswordValidator.isAlphanumeric(password) == false){
            ToastUtil.show(context, "密码只支持数字和字母组合");
            return;
        }

        if (password.indexOf(" ") != -1 || password.indexOf("_") != -1 || password.indexOf("$") != -1){
            ToastUtil.show(context,"密码只支持数字和字母组合");
            return;
        }
        // The length rule comes last, so a short password with bad characters reports the
        // character rule.
        if (password.toString().trim().length() < 6) {
            ToastUtil.show(context, "密码最少为6位");
            return;
        }
        callback.closeInput();
        accountService.login(context,  account, password, url,callback);
    }

    /**
     * No checks and no closeInput call; uid and token are passed on as given.
     */
    public void getUserInfo(String url, String uid, String token,UserInfoCallback callback){

        accountService.getUserInfo(url,uid,token,callback);
    }

    /**
     * Only the phone format is checked.
     */
    public void getVerifyCode(String phone,String url,final CodeCallback callback){
        if (!PasswordValidator.isMobile(phone)) {
            ToastUtil.show(context,"请填写正确的手机号");
            return;
        }
        callback.closeInput();
        accountService.getVerifyCode(context,phone,url,callback);
    }

    /**
     * Same password rules and order as register; only the service method differs.
     */
    public void registerWithCode(String account, String verifycode,
                                 String password,  String repassword,String url, final CodeCallback callback){
        //本地校验密码
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context,"密码不能为空");
            return;
        }
        if (password.length() < 6) {
            ToastUtil.show(context," 请设置6-12位密码");
            return;
        }
        if (PasswordValidator.isAlphanumeric(password) == false){
            ToastUtil.show(context, "密码只支持数字和字母组合");
            return;
        }

        if (password.indexOf(" ") != -1 || password.indexOf("_") != -1 || password.indexOf("$") != -1){
            ToastUtil.show(context,"密码只支持数字和字母组合");
            return;
        }

        if (!password.equals(repassword)) {
            ToastUtil.show(context,"两次密码不一样，请重新输入");
            return;
        }
        callback.closeInput();
        accountService.registerWithCode(context, account, verifycode, password, repassword,url,callback);
    }

    /**
     * There is no local validation; closeInput always runs before the request.
     */
    public void resetPassword(String uid, String verifycode,
                              String password,final String token, String url, CodeCallback callback){

        callback.closeInput();
        accountService.resetPassword(context,uid,verifycode,password,url,token,callback);
    }


}
