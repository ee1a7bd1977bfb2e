/*
 * Callback for a login response, a failure message, or closing input.
 */
package tech.galvirix.lk_mobile_sdk.account.callback;

public interface LoginCallback {
    void getLoginData(String data);
    void getFail(String msg);
    void closeInput();
}
