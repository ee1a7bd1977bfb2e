/*
 * Draws a view into an offscreen bitmap through View.draw.
 */
package cc.vv.lkdouble.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把视图画成图片
 */
public class ScreenShotUtils {

    /**
     * 按视图当前的宽高把它画到一张新图上
     */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out has zero width or height, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
