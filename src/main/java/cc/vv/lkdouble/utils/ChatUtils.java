/*
 * Stateless helpers for the chat screen. They read image dimensions without decoding pixels, check
 * whether the message list is scrolled to the bottom, list the camera folder's images newest
 * first, check or request a runtime permission, and build a file name from a timestamp.
 */
package cc.vv.lkdouble.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import cc.vv.lkdouble.global.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 聊天界面用到的小工具
 */
public class ChatUtils {

    /**
     * 图片的宽高 {width, height}，读不到时为 {0, 0}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated. A failed decode leaves them at -1, which the max with 0 turns into 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * 列表是否已滚到最后一条
     */
    public static boolean isListAtBottom(ListView listView) {
        int count = listView.getCount();
        // An empty list counts as being at the bottom.
        return count == 0 || listView.getLastVisiblePosition() >= count - 1;
    }

    /**
     * 相机目录里的图片，最新的在前
     */
    public static ArrayList<File> getLatestImages() {
        ArrayList<File> images = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read, which gives an
        // empty result.
        File[] files = new File(AppConfig.CAMERA_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // The name is lowercased, so .JPG and .Png match as well.
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Comparing rhs with lhs sorts in descending time order, newest first.
                // Long.compare avoids the overflow that subtracting two longs into an int could
                // cause.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        return images;
    }

    /**
     * 已有权限返回 true；没有时向系统申请（结果回到 onRequestPermissionsResult 的 requestCode）并返回 false
     */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false means "not yet granted", not "denied".
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * 按当前时间生成文件名，如 IMG_20170510_142305
     */
    public static String createFileName() {
        // The time uses the default locale and time zone with one-second resolution, so two calls
        // in the same second return the same name. No file extension is added.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }
}
