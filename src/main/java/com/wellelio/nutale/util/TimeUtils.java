/*
 * Gives the current time as whole Unix seconds, truncating milliseconds.
 */
package com.wellelio.nutale.util;

import java.util.Calendar;

public class TimeUtils {

    public static long currentTimeSeconds() {
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis()/1000;
    }
}
