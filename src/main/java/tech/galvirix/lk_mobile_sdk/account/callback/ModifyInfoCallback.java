/*
 * Callback for a profile save result, a request failure, or a token failure.
 */
package tech.galvirix.lk_mobile_sdk.account.callback;

public interface ModifyInfoCallback {
    void saveInfo(String result);
    void requestFailed();
    void tokenFaile();
}
