/*
 * Formats millisecond timestamps with a new SimpleDateFormat on each call and labels a time
 * against local midnight today. getDayLabel returns the exact strings that TimeFormatUtils
 * compares against.
 */
package cc.vv.lkdouble.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtils {

    /**
     * 按 pattern 格式化毫秒时间
     */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * "今天"、"昨天"，其余为 "MM-dd"
     */
    public static String getDayLabel(long time) {
        // Midnight today in the default time zone. For example, a time at 23:59 the day before
        // falls in [yesterday's midnight, today's midnight) and gets "昨天".
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        if (time >= startOfToday && time < startOfToday + 24 * 60 * 60 * 1000L) {
            return "今天";
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= today.getTimeInMillis() && time < startOfToday) {
            return "昨天";
        }
        return formatDate(time, "MM-dd");
    }
}
