package com.mivorio.dev753202.app945598;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps stored as text in UTC, in a format whose text order is their time order, since SQL
 * compares them as text.
 */
final class TimestampUtils {
    private TimestampUtils() {
    }

    static String currentTimestamp() {
        return format().format(new Date());
    }

    static Date parseTimestamp(final String timestamp) {
        try {
            return format().parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
