/*
 * Static helpers that turn durations into clock text, one from milliseconds and one from seconds.
 */
package ru.mirilia.mds.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract public class TimeFormat {
    public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatClock(int ms) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");

        // Formatting in UTC keeps the device offset out of the hours: 3725000 ms gives "1:02:05".
        // H is the hour of day, so 24 hours or more wraps.
        DateFormat formatter = new SimpleDateFormat("H:mm:ss");
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(ms));
    }

    /**
     * 3725 seconds gives s 5, m 2 and h 1, so "2:05" becomes "1:02:05"; under an hour, 125 gives
     * "2:05".
     */
    public static String formatDuration(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;

        String time = String.format(Locale.getDefault(), "%d:%02d", m, s);
        if (h > 0) {
            // The minute needs its own zero because "%d" leaves it unpadded once hours are
            // prefixed.
            String zero = (m < 10) ? ":0" : ":";
            time = h + zero + time;
        }
        return time;
    }
}
