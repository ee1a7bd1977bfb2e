/*
 * Shows a short or long toast with the given text. Toast needs a Looper thread, so callers should
 * use the main thread.
 */
package tech.galvirix.lkclasslib.common.util;

import android.content.Context;
import android.widget.Toast;

public class LKToastUtil {

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
