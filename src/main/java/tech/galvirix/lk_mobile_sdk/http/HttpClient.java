/*
 * Runs each request on a new thread with HttpURLConnection and returns results through a Handler
 * on the main looper. get sends a GET and post sends a form-encoded POST. Both call onStart, then
 * either onSuccess with the UTF-8 body or onFailure with the exception.
 */
package tech.galvirix.lk_mobile_sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP 客户端：请求在子线程执行，回调在主线程
 */
public class HttpClient {

    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, HttpCallback callback) {
        request(url, null, callback);
    }

    public void post(String url, RequestParams2 params, HttpCallback callback) {
        // A null params still becomes an empty form, so post always sends a POST and never falls
        // back to GET.
        request(url, params == null ? new RequestParams2() : params, callback);
    }

    //params 为 null 时 GET，否则以表单 POST
    private void request(final String url, final RequestParams2 params, final HttpCallback callback) {
        // onStart is queued before the worker starts, and every callback goes through the same
        // handler in order, so onStart always runs before the result callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = execute(url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // strMsg is the exception's message, which may be null.
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String execute(String url, RequestParams2 params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (params != null) {
                // The body is encoded before the method is set, so an encoding failure throws
                // before anything is sent.
                byte[] body = params.encode().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 2xx becomes an IOException: a 404 reaches onFailure as "HTTP
            // 404".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The whole body is read into memory and decoded as UTF-8, whatever charset the server
            // declares.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
