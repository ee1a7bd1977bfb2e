/*
 * GET helpers in three forms that all report through a Handler: what 0 for loading, then one
 * result message. The Class overloads parse the body into a bean and route it through
 * sendSuccessHandler. The Message overload sends the caller's own Message back with the response's
 * JSON code in arg2 and leaves parsing to the caller.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.http.xhttp.RequestParams;

public class LKGetRequest extends LKBaseRequest {

    /**
     * 方式一: 运用反射得到Class信息, 用来解析Json
     *
     * @param loading 是否显示加载动画(需实现Handler)
     */
    public static Callback.Cancelable getData(final Handler handler, String url, final Class<?> objectClass, boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        return LKRequestUtils.get(new RequestParams(url), new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                // The 200 is fixed here, not read from the response, so success depends only on
                // whether parsing gave a non-null object.
                processData(200, handler, result, objectClass);
                LKLogUtils.i("result==" + result);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                sendFailHandler(handler);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }
        });
    }

    /**
     * 方式二: 不通过Class获取Json, 外部自行解析
     */
    public static Callback.Cancelable getData(final Handler handler, String url, final Message message, boolean loading) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        return LKRequestUtils.get(new RequestParams(url), new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                // Stays 200 only when the body is not valid JSON; a JSON body without a code field
                // yields 0 from optInt.
                int code = 200;
                try {
                    code = new JSONObject(result).optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body itself is not attached; only arg2 changes, and obj, what and arg1 keep
                // the values the caller gave.
                message.arg2 = code;
                handler.sendMessage(message);
                LKLogUtils.i("result==" + result);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                sendFailHandler(handler);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }
        });
    }

    /**
     * Takes a caller-chosen timeout, passed as is with no default for 0, and an arg1 tag; only the
     * failure message carries arg1, not the success or cancel messages.
     */
    public static Callback.Cancelable getData(final Handler handler, String url, final Class<?> objectClass, boolean loading, int connectTimeOut, final int arg1) {
        if (loading) {
            handler.sendEmptyMessage(0);
        }

        RequestParams requestParams = new RequestParams(url);
        requestParams.setConnectTimeout(connectTimeOut);
        // The url argument goes to an overload that ignores it, since requestParams already holds
        // the URL.
        return LKRequestUtils.get(url, requestParams, new LKRequestCallBack<String>() {
            @Override
            public void onRequestSuccess(String result) {
                processData(200, handler, result, objectClass);
                LKLogUtils.i("result==" + result);
            }

            @Override
            public void onRequestFailed(int errCode, String error) {
                // Built inline rather than through sendHandler, so arg1 is set even when it is -1.
                Message msg = handler.obtainMessage();
                msg.obj = "网络异常";
                msg.what = 3;
                msg.arg1 = arg1;
                handler.sendMessage(msg);
            }

            @Override
            public void onRequestCancel(Callback.CancelledException cex) {
                sendCancelHandler(handler);
            }
        });
    }


    /**
     * Parses the result into objectClass with LKJsonUtil; a null from parsing becomes a failure
     * message in sendSuccessHandler.
     */
    protected static void processData(int code, Handler handler, String result, Class<?> objectClass) {
        Object object = LKJsonUtil.parseJsonToBean(result, objectClass);
        sendSuccessHandler(code, handler, object);
    }
}
