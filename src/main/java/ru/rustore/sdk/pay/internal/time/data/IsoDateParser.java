/*
 * Parses UTC timestamps in a fixed millisecond ISO-style pattern with a literal Z, rethrowing any
 * failure unchanged.
 */
package ru.rustore.sdk.pay.internal.time.data;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okio.c;

public final class IsoDateParser {

    public static Date parseDate(String dateStr) {
        try {
            // A new formatter is built for each call, so no SimpleDateFormat instance is shared,
            // because that class is not thread-safe.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Locale("ru", "RU"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(dateStr);
            if (date != null) {
                return date;
            }
            // If parse yields null, the message is passed to c.k, and if that call returns, null
            // is returned.
            c.k("Required value was null.");
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets the
        // original exception, such as ParseException, escape without being declared.
        throw (T) thrown;
    }
}
