/*
 * POST counterparts of the GET helpers, in four overloads: with or without body parameters, and
 * with either Class-based parsing or a caller Message. Results reach the Handler with the same
 * what codes used elsewhere: 0 for loading, 1 for success, 2 for cancel and 3 for failure.
 * Parameters go through LKRequestUtils.post, which picks per value whether it becomes a body
 * parameter or a plain parameter.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;

public class LKPostRequest extends LKBaseRequest {

    /**
     * POST请求方式一: 不需要参数
     */
    public static Callback.Cancelable getData(final Handler handler, String url, final Class<?> objectClass, boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        // No parameters, so the POST carries only the URL.
        return LKRequestUtils.post(url, new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                LKLogUtils.e("result==" + result);
                // Code 200 is assumed; a body that does not parse to objectClass still ends as a
                // failure message with what 3.
                processData(200, handler, result, objectClass);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                // errCode is only logged; the handler gets the generic failure text without it.
                LKLogUtils.e(errCode + "==失败");
                sendFailHandler(handler);
            }
        });
    }

    /**
     * POST请求方式二: 不需要参数
     */
    public static Callback.Cancelable getData(final Handler handler, String url, final Message message, boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        return LKRequestUtils.post(url, new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                // Stays 200 only for a non-JSON body; valid JSON that lacks code gives 0.
                int code = 200;
                try {
                    code = new JSONObject(result).optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only arg2 is set before the caller's Message is sent back; the response body is
                // not attached.
                message.arg2 = code;
                handler.sendMessage(message);
                LKLogUtils.i("result==" + result);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                sendFailHandler(handler);
            }
        });
    }

    /**
     * POST请求方式三: 需要参数
     */
    public static Callback.Cancelable getData(final Handler handler, String url, HashMap<String, Object> params, final Class<?> objectClass, boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        // A null or empty params map sends the POST with no parameters, the same as the first
        // overload.
        return LKRequestUtils.post(url, params, new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                LKLogUtils.e("result==" + result);
                // Success needs a non-null parsed object; the HTTP status is not checked here.
                processData(200, handler, result, objectClass);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                // errCode is only logged; the handler receives the generic failure message.
                LKLogUtils.e(errCode + "==失败");
                sendFailHandler(handler);
            }
        });
    }

    /**
     * POST请求方式四: 需要参数
     */
    public static Callback.Cancelable getData(final Handler handler, String url, HashMap<String, Object> params, final Message message, boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        return LKRequestUtils.post(url, params, new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                int code = 200;

                try {
                    // A JSON body without code yields 0; only a parse error keeps the default 200.
                    code = new JSONObject(result).optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The handler reads the code from arg2; the body itself is not passed on.
                message.arg2 = code;
                handler.sendMessage(message);
                LKLogUtils.i("result==" + result);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                sendFailHandler(handler);
            }
        });
    }

    /**
     * Same as LKGetRequest.processData; it is redeclared here, so static calls from this class's
     * callbacks bind to this copy.
     */
    protected static void processData(int code, Handler handler, String result, Class<?> objectClass) {
        Object object = LKJsonUtil.parseJsonToBean(result, objectClass);
        sendSuccessHandler(code, handler, object);
    }
}
