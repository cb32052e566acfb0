/*
 * Formats dates by pattern, counts whole days between two formatted date strings, and labels a
 * timestamp relative to today. Each call creates its own SimpleDateFormat, so no formatter is
 * shared between calls or threads.
 */
package com.albeza.box.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getCurrentTime(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 两个时间相差的整天数（date1 - date2），解析失败时返回一个很大的值
     */
    public static long getDayToDay(String date1, String date2, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            // Division truncates toward zero, e.g. 1 day 23 hours gives 1 and minus 1.5 days gives
            // -1.
            return (format.parse(date1).getTime() - format.parse(date2).getTime()) / DAY;
        } catch (ParseException e) {
            // The very large value makes unparsable input compare as farther apart than any real
            // day count.
            return Long.MAX_VALUE;
        }
    }

    /**
     * 日期的描述：今天、昨天、前天，其余显示星期几
     */
    public static String getDescriptionTimeFromTimestamp(long timestamp) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Both calendars sit at local midnight, and rounding absorbs 23- or 25-hour days at
        // daylight-saving changes, so the result is a whole day count.
        long days = Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (double) DAY);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        }
        // Dates three or more days back, and future dates that give negative counts, show only the
        // weekday. DAY_OF_WEEK is 1 for Sunday, which matches the array's order.
        return WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
