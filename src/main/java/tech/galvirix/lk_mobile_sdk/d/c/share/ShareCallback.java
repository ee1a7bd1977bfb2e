/*
 * Receives a share outcome: cancelled, succeeded with response text, or failed.
 */
package tech.galvirix.lk_mobile_sdk.d.c.share;

/**
 *  分享的回调函数
 */
public interface ShareCallback {
    void onShareCancel();
    void onShareSuccess(String response);
    void onShareError(String error);
}
