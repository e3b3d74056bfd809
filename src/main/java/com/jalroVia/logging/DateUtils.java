package com.jalroVia.logging;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times shown in lists: 刚刚, N分钟前, N小时前, then MM-dd (yyyy-MM-dd for an earlier year).
 */
public class DateUtils {

    /** publish / update_time: unix seconds as text; "" for empty or "0" */
    public static String formatDate(String unixSeconds) {
        if (TextUtils.isEmpty(unixSeconds) || "0".equals(unixSeconds)) {
            return "";
        }
        try {
            // Text seconds to milliseconds: "90" becomes 90000 ms. Text that is not a long also
            // gives "".
            return format(new Date(Long.parseLong(unixSeconds) * 1000L));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * created: unix seconds as text, or "yyyy-MM-dd HH:mm:ss"; the text itself when it is
     * neither
     */
    public static String formatCreatedTime(String created) {
        // Empty and all-digit text go the unix-seconds way; anything else is tried as a date-time.
        if (TextUtils.isEmpty(created) || TextUtils.isDigitsOnly(created)) {
            return formatDate(created);
        }
        try {
            return format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created));
        } catch (ParseException e) {
            return created;
        }
    }

    private static String format(Date date) {
        // Age in whole seconds. A time in the future gives a negative age and so shows as 刚刚.
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            // Integer division: 150 seconds shows as 2分钟前, 7199 seconds later as 1小时前.
            return seconds / 60 + "分钟前";
        } else if (seconds < 24 * 3600) {
            return seconds / 3600 + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Past a day, only the calendar year decides whether the year is shown.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
