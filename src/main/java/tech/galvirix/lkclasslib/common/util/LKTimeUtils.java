/*
 * Decides whether two epoch-millisecond times fall on the same calendar day in the default time
 * zone.
 */
package tech.galvirix.lkclasslib.common.util;

import java.util.Calendar;

public class LKTimeUtils {

    /**
     * 两个毫秒时间是否在本地时区的同一天
     */
    public static boolean isSameDayOfMillis(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        // Both year and day-of-year must match. For example, 23:59 and 00:01 of the next day
        // differ, and the same date in different years also differs.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
