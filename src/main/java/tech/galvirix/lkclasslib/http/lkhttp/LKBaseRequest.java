/*
 * Shared helpers that turn request outcomes into Handler messages with fixed what codes: 1 for
 * success, 2 for cancel and 3 for failure, while subclasses send 0 as a loading signal. Failure
 * and cancel messages carry a short text as obj.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import android.os.Handler;
import android.os.Message;

import java.io.File;

public abstract class LKBaseRequest {
    /**
     * Sentinel meaning no arg1; sendHandler leaves msg.arg1 at its default when given this value.
     */
    protected static final int mArg1 = -1;

    protected static void sendHandler(Handler handler, Object obj, int what, int arg1) {
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        if (-1 != arg1) {
            msg.arg1 = arg1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Only code 200 with a non-null object sends success; any other code, or a null object at 200,
     * becomes a failure message.
     */
    public static void sendSuccessHandler(int code, Handler handler, Object object) {
        switch (code) {
            case 200:
                if (object != null) {
                    sendHandler(handler, object, 1, mArg1);
                } else {
                    sendFailHandler(handler);
                }
                break;

            default:
                sendFailHandler(handler);
                break;
        }
    }

    public static void sendFailHandler(Handler handler) {
        sendHandler(handler, "网络异常", 3, mArg1);
    }

    public static void sendCancelHandler(Handler handler) {
        sendHandler(handler, "取消请求", 2, mArg1);
    }

    public static void sendDownloadCancel(Handler handler, int arg1) {
        sendHandler(handler, "文件下载已被取消", 2, arg1);
    }

    public static void sendDownloadFail(Handler handler, int arg1) {
        sendHandler(handler, "文件下载失败", 3, arg1);
    }

    /**
     * Reuses the caller's Message, so its what and arg1 stay as the caller set them; a null file
     * falls back to a failure tagged with the same arg1.
     */
    public static void sendDownloadSuccess(Handler handler, Message message, File result) {
        if (result != null) {
            message.obj = result;
            handler.sendMessage(message);
        } else {
            sendDownloadFail(handler, message.arg1);
        }
    }
}
