/*
 * Formats a millisecond epoch time, in the device's default time zone, as
 * year-month-day_hour-minute-second.
 */
package com.dravefen.commonlib.common.library.utils;

import android.text.format.Time;

public class TimeUtils {
    public static String getCurentTimeString() {
        return getTimeString(System.currentTimeMillis());
    }

    public static String getTimeString(long time) {
        Time t = new Time();
        t.set(time);
        StringBuilder sb = new StringBuilder();
        // Time stores months from 0, hence the +1. No field is zero-padded, so 7 seconds prints as
        // "7", not "07".
        sb.append(t.year).append("-").append(t.month + 1).append("-").append(t.monthDay).append("_").append(t.hour)
                .append("-").append(t.minute).append("-").append(t.second);
        return sb.toString();
    }
}
