/*
 * Builds images for sharing. createBitmap(Activity) captures the window below the status bar, and
 * createBitmap(Context) draws a white banner with the app name. combineBitmap stacks the two onto
 * a new white bitmap.
 */
package cc.vv.lkdouble.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import cc.vv.lkdouble.R;

/**
 * 分享用的图片：界面截图加底部的应用名称条
 */
public class ImageUtils {

    /**
     * 当前界面（去掉状态栏）的截图
     */
    public static Bitmap createBitmap(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap screen = ScreenShotUtils.captureView(decorView);
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // Rows above the visible frame are cut off. Clamping to [0, height-1] keeps at least one
        // row; for example, a 1920-row capture with top 72 yields 1848 rows.
        int top = Math.max(0, Math.min(frame.top, screen.getHeight() - 1));
        return Bitmap.createBitmap(screen, 0, top, screen.getWidth(), screen.getHeight() - top);
    }

    /**
     * 屏幕宽度的白底条，居中写应用名称
     */
    public static Bitmap createBitmap(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The banner is a sixth of the screen width high, and the text is a third of that: 1080
        // wide gives a 180-pixel banner with 60-pixel text.
        int height = width / 6;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = context.getString(R.string.app_name);
        // ascent is negative, so subtracting the mean of descent and ascent centres the glyphs
        // vertically.
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, width / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * 上下拼接两张图，宽度取较宽的一张
     */
    public static Bitmap combineBitmap(Bitmap top, Bitmap bottom) {
        int width = Math.max(top.getWidth(), bottom.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The narrower bitmap leaves a white strip on its right.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return bitmap;
    }
}
