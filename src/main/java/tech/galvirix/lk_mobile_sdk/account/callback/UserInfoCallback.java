/*
 * Callback that receives the raw profile response from a user-info request.
 */
package tech.galvirix.lk_mobile_sdk.account.callback;

/**
 * 功能: 请求个人资料回调
 */

public interface UserInfoCallback {
    void onUserInfo(String resule);
}
