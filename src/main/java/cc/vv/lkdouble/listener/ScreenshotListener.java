/*
 * ScreenshotObserver calls this with the full path of a newly written screenshot file.
 */
package cc.vv.lkdouble.listener;

/**
 * 截屏监听回调
 */
public interface ScreenshotListener {
    void onScreenshot(String imgPath);
}
