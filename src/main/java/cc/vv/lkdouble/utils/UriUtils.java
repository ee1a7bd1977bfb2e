package cc.vv.lkdouble.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 把 file:// 图片地址换成媒体库的 content:// 地址（交给裁剪界面用）
 */
public class UriUtils {

    /**
     * content:// 原样返回；file:// 查媒体库，没有就登记进去；失败时返回原地址
     */
    public static Uri convertUri(Activity activity, Uri uri) {
        // Null and non-file schemes are returned unchanged.
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri;
        }
        String path = uri.getPath();
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Appends the first matching row's id to the images URI. The finally block still
                // closes the cursor on this early return.
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            // The new row records the path with type image/jpeg. A null insert result falls back
            // to the original uri.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri inserted = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return inserted != null ? inserted : uri;
        } catch (Exception e) {
            // Any failure, such as a SecurityException when storage permission is missing, returns
            // the original uri.
            e.printStackTrace();
            return uri;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
