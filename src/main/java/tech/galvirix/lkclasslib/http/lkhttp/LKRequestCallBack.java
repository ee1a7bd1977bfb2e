/*
 * Turns CommonCallback's generic methods into three abstract ones for success, failure with a
 * status code, and cancellation, while onFinished does nothing unless overridden.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.http.xhttp.LKHttpManager;

/**
 * LK.http()的回调: T为String时得到返回文本, 设置了保存路径时T为File
 */
public abstract class LKRequestCallBack<T> implements Callback.CommonCallback<T> {

    public abstract void onRequestSuccess(T result);

    /**
     * errCode为HTTP状态码, 连接或读写失败时为-1
     */
    public abstract void onRequestFailed(int errCode, String error);

    public abstract void onRequestCancel(Callback.CancelledException cex);

    @Override
    public void onSuccess(T result) {
        onRequestSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // An HttpError gives its status, for example 404, while any other failure such as a
        // timeout gives -1. A null message is passed on as "null".
        int code = ex instanceof LKHttpManager.HttpError ? ((LKHttpManager.HttpError) ex).code : -1;
        onRequestFailed(code, String.valueOf(ex.getMessage()));
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        onRequestCancel(cex);
    }

    @Override
    public void onFinished() {
    }
}
