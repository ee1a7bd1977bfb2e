/*
 * Watches one folder with Android's FileObserver and tells a ScreenshotListener when a file in it
 * finishes being written, passing the folder path joined to the file name. Events other than
 * CLOSE_WRITE are dropped, and a name equal, ignoring case, to the last one reported is skipped.
 */
package cc.vv.lkdouble.listener.screenshot;

import android.os.FileObserver;
import android.support.annotation.NonNull;

import cc.vv.lkdouble.listener.ScreenshotListener;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * 截屏事件监听者
 */
public class ScreenshotObserver extends FileObserver{
    private ScreenshotListener listener;
    private String lastScreenshotPath;
    private String basePath;

    /**
     * basePath is joined to the file name with no separator, so it must end with "/":
     * "/sdcard/Pictures/Screenshots/" and "a.png" give "/sdcard/Pictures/Screenshots/a.png".
     */
    public ScreenshotObserver(@NonNull ScreenshotListener listener, @NonNull String dataPath2) {
        this(dataPath2, FileObserver.ALL_EVENTS);
        basePath = dataPath2;
        this.listener = listener;

    }

    public ScreenshotObserver(String path, int mask) {
        super(path, mask);
    }

    public void startListening() {
        super.startWatching();
    }

    public void stopListening() {
        super.stopWatching();
    }

    @Override
    public void onEvent(int event, String path) {


        LKLogUtils.e("文件夹事件监听====="+event+"");

        if (path == null || event!= FileObserver.CLOSE_WRITE) {
            LKLogUtils.e("截屏=====11111111111111"+"");
            return;
        }
        if (lastScreenshotPath != null && path.equalsIgnoreCase(lastScreenshotPath)) {
            LKLogUtils.e("截屏=====22222222222222222"+"");
            return;
        }
        lastScreenshotPath = path;
        LKLogUtils.e("截屏=====Send event to listener."+"");
        // 发送事件到用户回调中去
        listener.onScreenshot(basePath+path);
    }
}
