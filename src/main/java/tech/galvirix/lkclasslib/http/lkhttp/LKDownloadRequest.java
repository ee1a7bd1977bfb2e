/*
 * Starts file downloads whose results reach the caller as Handler messages. The caller's Message
 * must carry an arg1 other than -1, so that each download's cancel and fail messages can be told
 * apart. On success that same Message is sent back with the File as obj. Both methods run the same
 * steps.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.http.xhttp.RequestParams;

public class LKDownloadRequest extends LKBaseRequest {

    /**
     * Returns null if arg1 is -1 or if setup throws any RuntimeException, because the exception is
     * caught and only printed.
     */
    public static Callback.Cancelable downloadFile(final Handler handler, final Message message, String url, String savePath, boolean loading, int connectTimeOut) {
        Callback.Cancelable cancelable = null;
        try {
            // An arg1 of -1 would match the no-arg1 sentinel used by sendHandler, so it is
            // rejected before any request starts.
            if (message.arg1 == mArg1) {
                throw new RuntimeException("message.arg1不能为" + mArg1);
            }

            if (loading) {
                // A what of 0 is the loading signal, and it is sent before the request is created.
                handler.sendEmptyMessage(0);
            }
            RequestParams requestParams = new RequestParams(url);
            requestParams.setAutoResume(true);
            requestParams.setSaveFilePath(savePath);
            // A timeout of 0 means the 20000 ms default; any other value, negatives included, is
            // passed through as is.
            requestParams.setConnectTimeout(connectTimeOut == 0 ? 20 * 1000 : connectTimeOut);

            // The callback is typed File, so a successful request delivers the saved file.
            cancelable = LKRequestUtils.get(requestParams, new LKRequestCallBack<File>() {
                @Override
                public void onRequestSuccess(File result) {
                    sendDownloadSuccess(handler, message, result);
                }

                @Override
                public void onRequestFailed(int errCode, String error) {
                    sendDownloadFail(handler, message.arg1);
                }

                @Override
                public void onRequestCancel(Callback.CancelledException cex) {
                    sendDownloadCancel(handler, message.arg1);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return cancelable;
    }

    /**
     * Follows the same steps as downloadFile: the same sentinel check, loading signal, 20000 ms
     * default timeout and message routing.
     */
    public static Callback.Cancelable downloadImg(final Handler handler, final Message message, String url, String savePath, boolean loading, int connectTimeOut) {
        Callback.Cancelable cancelable = null;
        try {
            if (message.arg1 == mArg1) {
                throw new RuntimeException("message.arg1不能为" + mArg1);
            }

            if (loading) {
                handler.sendEmptyMessage(0);
            }
            RequestParams requestParams = new RequestParams(url);
            requestParams.setAutoResume(true);
            requestParams.setSaveFilePath(savePath);
            requestParams.setConnectTimeout(connectTimeOut == 0 ? 20 * 1000 : connectTimeOut);

            cancelable = LKRequestUtils.get(requestParams, new LKRequestCallBack<File>() {
                @Override
                public void onRequestSuccess(File result) {
                    sendDownloadSuccess(handler, message, result);
                }

                @Override
                public void onRequestFailed(int errCode, String error) {
                    sendDownloadFail(handler, message.arg1);
                }

                @Override
                public void onRequestCancel(Callback.CancelledException cex) {
                    sendDownloadCancel(handler, message.arg1);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return cancelable;
    }
}
