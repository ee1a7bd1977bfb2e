/*
 * Encodes a bitmap as PNG bytes in memory.
 */
package tech.galvirix.lk_mobile_sdk.core.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 工具
 */
public class BitmapUtils {

    /**
     * Bitmap 转为 PNG 字节
     * @param needRecycle 转换后是否回收该 Bitmap
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling happens only after compress has written every byte, so the returned array
            // is complete.
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
