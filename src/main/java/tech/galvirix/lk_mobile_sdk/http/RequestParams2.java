/*
 * Ordered form fields that HttpClient, in the same package, encodes as a POST body.
 */
package tech.galvirix.lk_mobile_sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按表单字段发送
 */
public class RequestParams2 {

    /**
     * Insertion order is the send order. Putting an existing key again replaces its value but
     * keeps its first position.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    //表单编码
    String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            // Keys and values are URL-encoded in UTF-8, and a null value becomes empty: a="x y"
            // with b=null gives "a=x+y&b=".
            sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
