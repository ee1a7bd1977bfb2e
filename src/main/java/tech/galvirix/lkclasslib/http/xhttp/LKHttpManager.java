/*
 * Runs GET and POST requests on three pooled threads with HttpURLConnection and delivers results
 * on the main looper. get and post wrap the params and callback in a Task, queue it and return it
 * as the cancel handle. Task.execute builds the query or body from RequestParams, sends it, checks
 * the status and returns either the response text or the saved File. run catches every failure and
 * posts one callback sequence to the main thread. Cancelling sets a volatile flag and disconnects
 * the live connection.
 */
package tech.galvirix.lkclasslib.http.xhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

import internal.org.apache.http.entity.mime.content.FileBody;
import tech.galvirix.lkclasslib.common.Callback;

/**
 * LK.http(): 请求在线程池中执行(HttpURLConnection), 回调在主线程
 */
public class LKHttpManager {
    private static final LKHttpManager instance = new LKHttpManager();
    /**
     * At most three requests run at the same time, and further tasks wait in the pool's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    private LKHttpManager() {
    }

    public static LKHttpManager getInstance() {
        return instance;
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("POST", params, callback);
    }

    /**
     * Returns right after queueing, so the callback is never invoked before this method returns.
     */
    private <T> Callback.Cancelable request(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        Task<T> task = new Task<>(method, params, callback);
        POOL.execute(task);
        return task;
    }

    /**
     * 服务器返回非2xx状态码
     */
    public static class HttpError extends IOException {
        /**
         * The message joins code and reason, for example "404 Not Found".
         */
        public final int code;

        public HttpError(int code, String message) {
            super(code + " " + message);
            this.code = code;
        }
    }

    private static class Task<T> implements Runnable, Callback.Cancelable {
        private final String method;
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        /**
         * Built with the main looper explicitly, so it works even though the Task is constructed
         * on the caller's thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * volatile because cancel is usually called on another thread than the pool thread that
         * reads the flag.
         */
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Task(String method, RequestParams params, Callback.CommonCallback<T> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
        }

        /**
         * Disconnecting makes any blocking connect or read on the pool thread fail. run then
         * reports onCancelled instead of that error, because the flag is checked again when the
         * result is delivered.
         */
        @Override
        public void cancel() {
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            Object result = null;
            Throwable error = null;
            try {
                if (!cancelled) {
                    result = execute();
                }
            } catch (Throwable e) {
                error = e;
            }
            final Object res = result;
            final Throwable err = error;
            mainHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    // The flag is read at delivery time, so a cancel that arrives after the
                    // request finished but before this runs still turns the outcome into
                    // onCancelled.
                    if (cancelled) {
                        callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    } else if (err != null) {
                        callback.onError(err, false);
                    } else {
                        // res is a String when no save path is set and a File otherwise. T has to
                        // match, because this cast is not checked.
                        callback.onSuccess((T) res);
                    }
                    // onFinished always follows whichever outcome was reported, as CommonCallback
                    // requires.
                    callback.onFinished();
                }
            });
        }

        /**
         * The first pass marks the request multipart if any value is a File and URL-encodes every
         * other value as form pairs. Non-File values are assumed to be Strings. For example,
         * {a:"1", b:"x y"} becomes "a=1&b=x+y".
         */
        private Object execute() throws IOException {
            boolean post = "POST".equals(method);
            StringBuilder form = new StringBuilder();
            boolean multipart = false;
            for (Map.Entry<String, Object> e : params.params.entrySet()) {
                if (e.getValue() instanceof File) {
                    multipart = true;
                } else {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
                }
            }
            String url = params.uri;
            // For GET, the form is appended with "?" or with "&" if the URI already has a query,
            // and File entries are left out. For example, "/p?x=1" becomes "/p?x=1&a=1".
            if (!post && form.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + form;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Published so that cancel on another thread can disconnect this connection.
            connection = conn;
            try {
                conn.setConnectTimeout(params.connectTimeout);
                // connectTimeout is used for the read timeout too, and 0 means no limit for
                // either.
                conn.setReadTimeout(params.connectTimeout);
                conn.setRequestMethod(method);
                File saveFile = params.saveFilePath == null ? null : new File(params.saveFilePath);
                // 断点续传: 从已下载的长度继续
                long done = saveFile != null && params.autoResume && saveFile.exists() ? saveFile.length() : 0;
                if (done > 0) {
                    // For example, an existing 1000-byte file sends "Range: bytes=1000-".
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                if (post) {
                    conn.setDoOutput(true);
                    // When any File is present, the form string built above is ignored and
                    // writeMultipart writes every entry itself.
                    if (multipart) {
                        writeMultipart(conn);
                    } else {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.toString().getBytes("UTF-8"));
                        out.close();
                    }
                }
                int code = conn.getResponseCode();
                if (code == 416 && done > 0) {
                    // 文件已经下载完整
                    return saveFile;
                }
                // Any status outside 200-299, including 416 when no partial file exists, becomes
                // an HttpError that run reports through onError.
                if (code < 200 || code >= 300) {
                    throw new HttpError(code, conn.getResponseMessage());
                }
                InputStream in = conn.getInputStream();
                try {
                    if (saveFile == null) {
                        // Without a save path, the whole body is read into memory as UTF-8 text.
                        return IOUtils.toString(in, "UTF-8");
                    }
                    if (saveFile.getParentFile() != null) {
                        // Creates missing parent directories, and the result of mkdirs is not
                        // checked.
                        saveFile.getParentFile().mkdirs();
                    }
                    // 206为续传的部分, 追加到文件后; 200为完整内容, 覆盖
                    OutputStream out = new FileOutputStream(saveFile, code == 206);
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                    // A server that ignores Range and answers 200 overwrites the file from the
                    // start, so the result is still the complete content.
                    return saveFile;
                } finally {
                    in.close();
                }
            } finally {
                // Runs on every path, success or failure, and the connection field keeps its last
                // value afterwards.
                conn.disconnect();
            }
        }

        /**
         * The boundary comes from the current time. Entries are written in insertion order, each
         * starting with "--" plus the boundary and a Content-Disposition line. File entries add
         * filename, Content-Type and Content-Transfer-Encoding from FileBody before the raw bytes,
         * and string entries write their value after a blank line.
         */
        private void writeMultipart(HttpURLConnection conn) throws IOException {
            String boundary = "----LKBoundary" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, Object> e : params.params.entrySet()) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
                if (e.getValue() instanceof File) {
                    FileBody body = new FileBody((File) e.getValue());
                    out.write((head + "; filename=\"" + body.getFilename() + "\"\r\nContent-Type: " + body.getMimeType()
                            + "\r\nContent-Transfer-Encoding: " + body.getTransferEncoding() + "\r\n\r\n").getBytes("UTF-8"));
                    body.writeTo(out);
                    out.write("\r\n".getBytes("UTF-8"));
                } else {
                    // Concatenation writes the value through String.valueOf.
                    out.write((head + "\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            // The boundary with a trailing "--" closes the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
    }
}
