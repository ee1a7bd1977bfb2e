/*
 * Thin adapters that hand RequestParams to LK.http() and return its Cancelable so callers can
 * cancel. The GET overloads pass the params through. The POST overloads build params from a URL
 * and an optional map.
 */
package tech.galvirix.lkclasslib.http.lkhttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tech.galvirix.lkclasslib.common.Callback;
import tech.galvirix.lkclasslib.http.xhttp.RequestParams;
import tech.galvirix.lkclasslib.lkbase.LK;

public class LKRequestUtils {

    /**
     * get
     */
    public static Callback.Cancelable get(String url, RequestParams requestParams, final LKRequestCallBack callback) {
        // url is not used, so the URL must already be inside requestParams.
        return LK.http().get(requestParams, callback);
    }

    /**
     * get
     */
    public static Callback.Cancelable get(RequestParams requestParams, final LKRequestCallBack callback) {
        return LK.http().get(requestParams, callback);
    }

    /*
     * post
     */
    public static Callback.Cancelable post(String url, HashMap<String, Object> params, final LKRequestCallBack callback) {
        RequestParams requestParams = new RequestParams(url);
        // A null or empty map skips the loop and sends only the bare URL.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object v = entry.getValue();

                // Strings and Files go to addBodyParameter; any other type, and null values too,
                // fall to addParameter.
                if (v instanceof String) {
                    requestParams.addBodyParameter(key, (String) v);
                } else if (v instanceof File) {
                    requestParams.addBodyParameter(key, (File) v);
                } else {
                    requestParams.addParameter(key, v);
                }
            }
        }
        return LK.http().post(requestParams, callback);
    }

    /*
     * post, 不需要请求参数
     */
    public static Callback.Cancelable post(String url, final LKRequestCallBack callback) {
        // Same as the map overload called with null params.
        RequestParams requestParams = new RequestParams(url);
        return LK.http().post(requestParams, callback);
    }
}
