/*
 * Callback for verification-code, registration and reset requests, plus closing input.
 */
package tech.galvirix.lk_mobile_sdk.account.callback;

public interface CodeCallback {
    void getCodeData(String data);
    void getFail(String msg);
    void getRegisterData(String data);
    void closeInput();
}
