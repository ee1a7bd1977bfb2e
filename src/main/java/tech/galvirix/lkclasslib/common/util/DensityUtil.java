/*
 * Converts dp to whole pixels with the system display density, adding 0.5 before truncation so the
 * result rounds to the nearest pixel.
 */
package tech.galvirix.lkclasslib.common.util;

import android.content.res.Resources;

/**
 * 不需要Context的dp转px, 用系统的屏幕密度
 */
public class DensityUtil {

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
