/*
 * Downloads a URL into the app's external Downloads folder, updating the dialog in KB as bytes
 * arrive. When done, it posts the saved File to the handler as message what. It blocks the calling
 * thread, so it must not run on the main thread.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在调用线程中下载，进度显示在 ProgressDialog（单位 KB），完成后发送 what，obj 为文件
 */
public class FileDownloader {

    public static void download(String url, ProgressDialog dialog, Handler handler, int what) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any status other than 200 ends in an IOException, and no file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // Sizes are in KB by integer division. An unknown length of -1 gives a max of 0.
            dialog.setMax(conn.getContentLength() / 1024);
            File dir = dialog.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // The file name is the last path segment with any query removed: ".../app.apk?v=2"
            // gives "app.apk". An empty name becomes "update.apk".
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (name.indexOf('?') != -1) name = name.substring(0, name.indexOf('?'));
            File file = new File(dir, name.length() == 0 ? "update.apk" : name);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            int total = 0;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                total += n;
                dialog.setProgress(total / 1024);
            }
            out.close();
            in.close();
            handler.obtainMessage(what, file).sendToTarget();
        } finally {
            // The connection is released whether the download succeeds or throws.
            conn.disconnect();
        }
    }
}
