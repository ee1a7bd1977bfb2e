/*
 * A base callback with empty methods, so a subclass overrides only the events it needs.
 */
package tech.galvirix.lk_mobile_sdk.http;

/**
 * 请求回调，HttpClient 在主线程中依次回调 onStart、onSuccess 或 onFailure
 */
public class HttpCallback {

    public void onStart() {
    }

    public void onSuccess(String result) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
