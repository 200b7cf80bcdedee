/*
 * Turns Unix timestamps given in seconds into display strings through shared SimpleDateFormat
 * instances, multiplying by 1000 because Date takes milliseconds. It also formats distances,
 * second-based durations and bit-selected item lists. The patterns use the device's default locale
 * and time zone, so the same timestamp prints differently across zones.
 */
package com.wellelio.nutale.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static DateFormat dateTimeHourMinuteFormat = new SimpleDateFormat("HH:mm");
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static DateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat monthDayHourMinuteFormat = new SimpleDateFormat("MM.dd HH:mm");

    public static String formatFullDateTime(long timestamp) {
        // The input is in seconds: a timestamp of 86400 prints as 1970-01-02 00:00:00 when the
        // default zone is UTC.
        return fullDateTimeFormat.format(new Date(timestamp * 1000));
    }

    public static String formatHourMinute(long timestamp) {
        return dateTimeHourMinuteFormat.format(new Date(timestamp * 1000));
    }

    public static String formatTimeWithSeconds(long timestamp) {
        return timeFormat.format(new Date(timestamp * 1000));
    }

    public static String formatDate(long timestamp) {
        return dateFormat.format(new Date(timestamp * 1000));
    }

    public static String formatMonthDayHourMinute(long timestamp) {
        return monthDayHourMinuteFormat.format(new Date(timestamp * 1000));
    }

    public static String formatMonthDayHourMinuteAlt(long timestamp) {
        return monthDayHourMinuteFormat.format(new Date(timestamp * 1000));
    }

    public static String formatDateRange(long start, long end) {
        // The E field appends the abbreviated weekday name, in the default locale, after the date.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd E");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000);
        // The day key is year*1000 plus day of year. Day of year never exceeds 366, so keys are
        // unique; for example, the 45th day of 2020 gives 2020045.
        int startDay = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        c.setTimeInMillis(end * 1000);
        int endDay = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        String range = format.format(new Date(start * 1000));
        // Shows a single date when both times fall on the same calendar day.
        if (startDay != endDay) {
            range += "————" + format.format(new Date(end * 1000));
        }
        return range;
    }

    public static String formatDistanceKm(int distance) {
        int k = distance / 1000;
        // From 1000 upward the whole kilometres are truncated, so 2500 gives "2KM". Below that one
        // decimal is kept, so 500 gives "0.5KM", with the decimal separator taken from the default
        // locale.
        return k > 0 ? String.valueOf(k) + "KM" : String.format("%.1fKM", distance / 1000.f);
    }

    public static String formatDuration(long start, long end) {
        long d = end - start;
        int h = (int)(d / 3600);
        // Leftover seconds are dropped and hours are not capped: a difference of 3725 gives
        // "01:02", and 360000 gives "100:00".
        int m = (int)(d % 3600 / 60);
        return String.format("%02d:%02d", h, m);
    }

    public static String formatElapsedTime(long start, long end) {
        long d = end - start;
        int h = (int)(d / 3600);
        int m = (int)(d % 3600 / 60);
        int s = (int)(d % 3600 % 60);
        // 不足一小时时只显示分:秒
        if (h <= 0) {
            return String.format("%02d:%02d", m, s);
        }
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static String joinSelectedItems(String[] items, int selectedBits) {
        String joined = "";
        for (int i = 0; i < items.length; i++) {
            // Bit i of selectedBits picks items[i], so items {a, b, c} with bits 5 (binary 101)
            // yields "a c".
            if ((selectedBits >> i & 1) == 1) {
                joined += items[i] + " ";
            }
        }

        if (!TextUtils.isEmpty(joined) && joined.endsWith(" ")) {
            joined = joined.substring(0, joined.length() - 1);
        }

        return joined;
    }

    public static int[] parseTimeParts(String s) {
        String[] parts = s.split(":");
        // Expects at least two numeric parts, as in "08:30" giving {8, 30}. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        return parts == null ? null : new int[] { Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) };
    }
}
