package tech.galvirix.lk_mobile_sdk.d.c.login;

/**
 * 登录的回调，用于传回登录组件返回的值
 */
public interface LoginListener {
    /**
     * 登录取消
     */
    void onLoginCancel();

    /**
     * 登录成功
     * @param value 登录后的返回数据
     */
    void onLoginSuccess(String value);

    /**
     * 登录后拿到用户信息值
     * @param value 用户信息
     */
    void onUserInfo(String value);

    /**
     * 登录失败
     * @param msg 错误信息
     */
    void onLoginError(String msg);
}
