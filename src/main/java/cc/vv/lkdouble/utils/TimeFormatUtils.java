/*
 * Picks a chat time pattern by asking DateUtils.getDayLabel for the day and checking the calendar
 * year, then formats with DateUtils.formatDate. The label strings compared here must match the
 * ones getDayLabel returns.
 */
package cc.vv.lkdouble.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 聊天时间显示与时间间隔
 */
public class TimeFormatUtils {

    /**
     * 日期，如 2017-05-10
     */
    public static String format(long time) {
        return DateUtils.formatDate(time, "yyyy-MM-dd");
    }

    /**
     * 聊天中的时间标签：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
     */
    public static String formatTime(long time) {
        String label = DateUtils.getDayLabel(time);
        if ("今天".equals(label)) {
            return DateUtils.formatDate(time, "HH:mm");
        } else if ("昨天".equals(label)) {
            return "昨天 " + DateUtils.formatDate(time, "HH:mm");
        } else if (isThisYear(time)) {
            return DateUtils.formatDate(time, "MM-dd HH:mm");
        }
        return DateUtils.formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 会话列表中的时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd"
     */
    public static String formatMsgTime(long time) {
        String label = DateUtils.getDayLabel(time);
        if ("今天".equals(label)) {
            return DateUtils.formatDate(time, "HH:mm");
        } else if ("昨天".equals(label)) {
            // Returns the label itself, "昨天", with no time.
            return label;
        } else if (isThisYear(time)) {
            return DateUtils.formatDate(time, "MM-dd");
        }
        return DateUtils.formatDate(time, "yyyy-MM-dd");
    }

    /**
     * 两条消息相隔的分钟数
     */
    public static int getTimeGap(long time, long lastTime) {
        // Takes the absolute difference, so argument order does not matter. Integer division
        // truncates: 119999 ms gives 1.
        return (int) (Math.abs(time - lastTime) / (60 * 1000));
    }

    private static boolean isThisYear(long time) {
        // Both calendars use the default time zone.
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
    }
}
