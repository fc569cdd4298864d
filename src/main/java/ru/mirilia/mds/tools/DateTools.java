/*
 * Static helpers that parse and format dates, and turn byte counts and millisecond durations into
 * short display strings.
 */
package ru.mirilia.mds.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTools {
    /**
     * The pattern ends with 'z', a time-zone name, so input like "2020-01-02T03:04:05GMT" parses.
     */
    private static final DateFormat dfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    private static final DateFormat forSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static Date iso8601ToDate(String value) throws ParseException {
        return dfISO8601.parse(value);
    }

    public static String dateToSQL(Date date) {
        return forSQL.format(date);
    }


    // size in megabytes with one decimal, "-" below 1 KB
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) return "-";
        // Example: 1572864 bytes is 1572864 / 1048576 = 1.5, formatted as "1.5"; 1536 bytes gives
        // "0.0". The decimal separator follows the default locale.
        float mb = (float) bytes / (1024*1024);
        return String.format("%.1f", mb);
    }

    public static String intToTime(int milliseconds){
        // The time is formatted in UTC so that the number of milliseconds reads as a duration, not
        // as a local clock time; 3723000 ms gives "1:02:03", and durations of 24 hours or more
        // wrap around.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("H:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(milliseconds));
    }

    /**
     * Same formatting as the int overload, for durations held in a long.
     */
    public static String intToTime(long milliseconds){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("H:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(milliseconds));
    }
}
