package com.hihonor.bd.accesscloud;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Compute the GMT time and a date
 */
public class TimeUtils {

    /**
     * Default date format
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Without setTimeZone this formatter stays in the JVM default zone, so it is the "local"
     * counterpart of utcDateTimeFormat.
     */
    private static DateFormat utcDateTimeFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);

    private static DateFormat localDateTimeFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);

    static {
        // Done once at class load, before any format call, so the UTC formatter never emits local
        // time.
        utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Return a timestamp for the UTC TZ
     * @return current utc time and format with yyyyMMddHHmmss rules like 20200204132308
     */
    public static String getCurrentUTCTimestamp() {
        return utcDateTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Return a timestamp for the local TZ
     * @return current local time and format with yyyyMMddHHmmss rules like 20200204132308
     */
    public static String getCurrentTimestamp() {
        return localDateTimeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Return the offset of default time zone
     * @return offset from UTC in whole hours, like "8"
     */
    public static String getCurrentTimeZone() {
        // The zone comes from the local formatter, which keeps the JVM default zone it had when
        // the class loaded.
        TimeZone localTz = localDateTimeFormat.getTimeZone();
        TimeZone utcTz = TimeZone.getTimeZone("UTC");
        // Raw offsets ignore daylight saving, and integer division truncates: +5:30 (19800000 ms)
        // gives "5", and -3:30 gives "-3".
        return String.valueOf((localTz.getRawOffset() - utcTz.getRawOffset()) / (3600 * 1000));
    }
}
