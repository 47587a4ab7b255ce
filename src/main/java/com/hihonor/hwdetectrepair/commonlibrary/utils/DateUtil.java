/*
 * Formats, parses, shifts and compares date strings and millisecond times. Every pattern-based
 * helper goes through newFormat, which builds a new English-locale SimpleDateFormat on each call,
 * so no formatter is shared between threads. Parsing goes through parse, which turns null input,
 * bad patterns and unmatched text into null. The public methods then map that null to a fixed
 * fallback (0, "", false, true or the input itself), so callers never see a parse exception. Day
 * and hour shifts use Calendar in the default zone; the zone-taking methods build their own
 * Calendar.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers: formatting, parsing and comparing the date strings the detections,
 * the history databases and the upload code pass around.
 */
public class DateUtil {
    /**
     * Start of the month-day part ("MM-dd") in "yyyy-MM-dd ..." or "yyyy/MM/dd".
     */
    public static final int START_IDX = 5;

    /**
     * End of the date part in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int DATE_END_IDX = 10;

    /**
     * End of the hour part in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int HOUR_END_IDX = 13;

    /**
     * End of the time part in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int TIME_END_IDX = 19;

    /**
     * End of the date part in "yyyyMMdd HH:mm:ss".
     */
    public static final int DATE_END_IDX2 = 8;

    /**
     * End of the hour part in "yyyyMMdd HH:mm:ss".
     */
    public static final int HOUR_END_IDX2 = 11;

    private static final String TAG = "DateUtil";
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    /**
     * Fourteen characters long, a length that isWindowsDate relies on.
     */
    private static final String WINDOWS_FORMAT = "yyyyMMddHHmmss";
    private static final long SECOND_MILLIS = 1000L;
    private static final long MINUTE_SECONDS = 60L;
    private static final long HOUR_SECONDS = 3600L;
    private static final long HOUR_MILLIS = 3600000L;
    /**
     * A long, so day counts multiplied by it are computed in long and do not overflow int.
     */
    private static final long DAY_MILLIS = 86400000L;
    private static final long THREE_SECONDS_MILLIS = 3000L;
    private static final int HOURS_OF_DAY = 24;
    private static final int MINUTE_OF_HOUR = 60;

    /**
     * How a fault tree time rule counts alarms.
     */
    public enum TimeType {
        /**
         * The alarms of the latest period.
         */
        LATEST_TIME_TYPE,

        /**
         * The alarms counted day by day.
         */
        DAILY_TIME_TYPE,

        /**
         * The alarms within a duration.
         */
        DURATION_TIME_TYPE
    }

    /**
     * Only static members; subclassed by the commonbase copy of this class.
     */
    protected DateUtil() {
    }

    /**
     * A new formatter on every call, because SimpleDateFormat keeps mutable state while it works.
     * The English locale keeps month and day names and digits the same whatever the device
     * language.
     */
    private static SimpleDateFormat newFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /**
     * The single parse path for the class. Null text or a null pattern returns null without
     * logging; a bad pattern or text that does not match returns null after logging. The formatter
     * is lenient, so a field out of range, such as month 13, rolls into the next year instead of
     * failing, and text after the matched part is ignored.
     */
    private static Date parse(String dateStr, String pattern) {
        if (dateStr == null || pattern == null) {
            return null;
        }
        try {
            return newFormat(pattern).parse(dateStr);
        } catch (ParseException | IllegalArgumentException e) {
            Log.e(TAG, "parse date failed: " + dateStr);
            return null;
        }
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss".
     *
     * @return the current time
     */
    public static String getCurrentDateString() {
        return getCurrentDateString(DEFAULT_FORMAT);
    }

    /**
     * Formats the current time.
     *
     * @param pattern the date pattern
     * @return the current time
     */
    public static String getCurrentDateString(String pattern) {
        // Uses the default zone. Unlike the parsing helpers, a bad pattern is not caught here; the
        // formatter throws IllegalArgumentException.
        return newFormat(pattern).format(new Date());
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" through java.time.
     *
     * @return the current time
     */
    public static String getNewCurrentDateString() {
        // Gives the same text as getCurrentDateString(), built with the immutable java.time
        // formatter instead of SimpleDateFormat.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(DEFAULT_FORMAT, Locale.ENGLISH));
    }

    /**
     * Formats a time in milliseconds as "yyyy-MM-dd HH:mm:ss".
     *
     * @param millis the time in milliseconds
     * @return the formatted time
     */
    public static String getDateString(long millis) {
        return getDateString(millis, DEFAULT_FORMAT);
    }

    /**
     * Formats a time in milliseconds.
     *
     * @param millis the time in milliseconds
     * @param pattern the date pattern
     * @return the formatted time
     */
    public static String getDateString(long millis, String pattern) {
        // Uses the default zone; a bad pattern throws IllegalArgumentException, as in
        // getCurrentDateString.
        return newFormat(pattern).format(new Date(millis));
    }

    /**
     * Formats a time in milliseconds.
     *
     * @param millis the time in milliseconds
     * @param pattern the date pattern
     * @return the formatted time
     */
    public static String dateLng2Str(long millis, String pattern) {
        return getDateString(millis, pattern);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time.
     *
     * @param dateStr the time
     * @return the time in milliseconds, 0 when it cannot be parsed
     */
    public static long dateStr2Lng(String dateStr) {
        return dateStr2Lng(dateStr, DEFAULT_FORMAT);
    }

    /**
     * Parses a time.
     *
     * @param dateStr the time
     * @param pattern the date pattern
     * @return the time in milliseconds, 0 when it cannot be parsed
     */
    public static long dateStr2Lng(String dateStr, String pattern) {
        Date date = parse(dateStr, pattern);
        // A failed parse gives 0, the same value as the epoch instant itself.
        return date == null ? 0L : date.getTime();
    }

    /**
     * Parses a time.
     *
     * @param dateStr the time
     * @param pattern the date pattern
     * @return the time in milliseconds, 0 when it cannot be parsed
     */
    public static long dateStrToLong(String dateStr, String pattern) {
        return dateStr2Lng(dateStr, pattern);
    }

    /**
     * Rewrites a time from one pattern into another.
     *
     * @param dateStr the time
     * @param fromPattern the pattern it is written in
     * @param toPattern the pattern wanted
     * @return the rewritten time, empty when it cannot be parsed
     */
    public static String formatDate(String dateStr, String fromPattern, String toPattern) {
        Date date = parse(dateStr, fromPattern);
        // Parses with fromPattern and formats with toPattern: "10:30:00" read as "HH:mm:ss" and
        // written as "HH:mm" gives "10:30". Only the parse side falls back to ""; a bad toPattern
        // throws.
        return date == null ? "" : newFormat(toPattern).format(date);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time.
     *
     * @param dateStr the time
     * @return the date, or null when it cannot be parsed
     */
    public static Date stringToDate(String dateStr) {
        return stringToDate(dateStr, DEFAULT_FORMAT);
    }

    /**
     * Parses a time.
     *
     * @param dateStr the time
     * @param pattern the date pattern
     * @return the date, or null when it cannot be parsed
     */
    public static Date stringToDate(String dateStr, String pattern) {
        return parse(dateStr, pattern);
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss".
     *
     * @param date the date
     * @return the formatted date, empty for null
     */
    public static String dateToString(Date date) {
        return dateToString(date, DEFAULT_FORMAT);
    }

    /**
     * Formats a date.
     *
     * @param date the date
     * @param pattern the date pattern
     * @return the formatted date, empty for null
     */
    public static String dateToString(Date date, String pattern) {
        return date == null ? "" : newFormat(pattern).format(date);
    }

    /**
     * Shared by addDay and addHour. Calendar.add carries into larger fields, so one hour added to
     * 23:30 gives 00:30 of the next day, and a day added to the last day of a month moves into the
     * next month. A null date passes through as null.
     */
    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * Adds days to a date.
     *
     * @param date the date
     * @param days the days to add (negative to go back)
     * @return the new date, null for null
     */
    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Adds hours to a date.
     *
     * @param date the date
     * @param hours the hours to add (negative to go back)
     * @return the new date, null for null
     */
    public static Date addHour(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * The time one hour later, e.g. "2020-01-02 10:30:00" for 09:30.
     *
     * @param dateStr the time
     * @param pattern the pattern of the time
     * @return the time in the same pattern, empty when the time cannot be parsed
     */
    public static String dateAddHour(String dateStr, String pattern) {
        // Chains parse, addHour and dateToString, so a failed parse gives null, then null again,
        // then "".
        return dateToString(addHour(parse(dateStr, pattern), 1), pattern);
    }

    /**
     * The time a number of days before now as "yyyy-MM-dd HH:mm:ss".
     *
     * @param days the days
     * @return the time
     */
    public static String getDaysAgo(int days) {
        return getDaysAgo(days, DEFAULT_FORMAT);
    }

    /**
     * The time a number of days before now.
     *
     * @param days the days
     * @param pattern the date pattern
     * @return the time
     */
    public static String getDaysAgo(int days, String pattern) {
        return dateToString(getDaysAgoDate(days), pattern);
    }

    /**
     * The time a number of days before now.
     *
     * @param days the days
     * @return the date
     */
    public static Date getDaysAgoDate(int days) {
        // Goes back calendar days in the default zone and keeps the time of day; a negative count
        // moves into the future.
        return addDay(new Date(), -days);
    }

    /**
     * Truncates the given calendar in place to midnight and returns the same object, so calls can
     * be chained.
     */
    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The start (00:00:00) of the day a number of days before today.
     *
     * @param days the days
     * @param pattern the date pattern
     * @return the start of that day
     */
    public static String getDaysAgoStart(int days, String pattern) {
        // Truncated to midnight first and shifted afterwards, so the result is always 00:00:00 of
        // that day; 0 days gives the start of today.
        Calendar calendar = startOfDay(Calendar.getInstance());
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return newFormat(pattern).format(calendar.getTime());
    }

    /**
     * The day a number of days before today as "yyyy-MM-dd".
     *
     * @param days the days
     * @return the day
     */
    public static String getPastDate(int days) {
        // Only the date part is kept, so the time of day of now drops out.
        return getDaysAgo(days, DAY_FORMAT);
    }

    /**
     * Parses a "yyyy-MM-dd" day.
     *
     * @param dateStr the day
     * @return the start of the day in milliseconds, 0 when it cannot be parsed
     */
    public static long dateToStamp(String dateStr) {
        // Read in the default zone, so the result is the local midnight of that day.
        return dateStr2Lng(dateStr, DAY_FORMAT);
    }

    /**
     * The date a number of days before a given date.
     *
     * @param days the days
     * @param dateStr the date
     * @param pattern the pattern of the date and of the result
     * @return the earlier date, empty when the date cannot be parsed
     */
    public static String getDateBefore(int days, String dateStr, String pattern) {
        // Falls back to "" as dateAddHour does; the time of day of the input is kept.
        return dateToString(addDay(parse(dateStr, pattern), -days), pattern);
    }

    /**
     * The start of the hiview query window: now less some days, in seconds (10 digits).
     *
     * @param days the days
     * @return the start in seconds
     */
    public static String getHiviewDbStartTimestamp(int days) {
        // days * DAY_MILLIS is computed in long; each day subtracts 86,400,000 ms, which is 86,400
        // from the seconds result. Integer division drops the leftover milliseconds.
        return String.valueOf((System.currentTimeMillis() - days * DAY_MILLIS) / SECOND_MILLIS);
    }

    /**
     * Whether the first time is later than the second, both "yyyy-MM-dd HH:mm:ss".
     *
     * @param first the first time
     * @param second the second time
     * @return true when the first is later; false when one cannot be parsed
     */
    public static boolean isAfter(String first, String second) {
        return isAfter(first, second, DEFAULT_FORMAT);
    }

    /**
     * Whether the first time is later than the second.
     *
     * @param first the first time
     * @param second the second time
     * @param pattern the pattern of both times
     * @return true when the first is later; false when one cannot be parsed
     */
    public static boolean isAfter(String first, String second, String pattern) {
        Date firstDate = parse(first, pattern);
        Date secondDate = parse(second, pattern);
        // Strictly later: equal times give false, and so does any time that cannot be parsed.
        return firstDate != null && secondDate != null && firstDate.after(secondDate);
    }

    /**
     * Whether at least some hours lie between two "yyyy-MM-dd HH:mm:ss" times.
     *
     * @param lastTime the earlier time
     * @param currentTime the later time
     * @param hours the hours
     * @return true when currentTime is at least hours after lastTime, or a time cannot be parsed
     */
    public static boolean isAfterCertainHours(String lastTime, String currentTime, int hours) {
        Date last = parse(lastTime, DEFAULT_FORMAT);
        Date current = parse(currentTime, DEFAULT_FORMAT);
        // An unparsable time counts as enough time having passed, so a missing or bad earlier time
        // reads as long enough ago.
        if (last == null || current == null) {
            return true;
        }
        // For example, last 08:00 and current 10:00 on the same day with hours 2 give a gap of
        // 7,200,000 ms, equal to 2 * HOUR_MILLIS, so true. A current time before last gives a
        // negative gap and false.
        return current.getTime() - last.getTime() >= hours * HOUR_MILLIS;
    }

    /**
     * Whether two times lie within some days of each other.
     *
     * @param firstMillis the first time in milliseconds
     * @param secondMillis the second time in milliseconds
     * @param days the days
     * @return true when they are at most days apart
     */
    public static boolean isAfterInCertainDays(long firstMillis, long secondMillis, int days) {
        // Order does not matter because of Math.abs; times exactly days * DAY_MILLIS apart still
        // count as within.
        return Math.abs(firstMillis - secondMillis) <= days * DAY_MILLIS;
    }

    /**
     * Whether a date lies in the last days (today included) and not in the future.
     *
     * @param dateStr the date
     * @param days the days
     * @param pattern the pattern of the date
     * @return true when the date is valid
     */
    public static boolean isDateValid(String dateStr, int days, String pattern) {
        Date date = parse(dateStr, pattern);
        if (date == null) {
            return false;
        }
        // The window starts at midnight (days - 1) days before today. So days = 1 means from
        // today's midnight until now, days = 7 covers today and the six days before, and a date
        // later than now fails.
        long start = startOfDay(Calendar.getInstance()).getTimeInMillis() - (days - 1) * DAY_MILLIS;
        return date.getTime() >= start && date.getTime() <= System.currentTimeMillis();
    }

    /**
     * Whether a "yyyy-MM-dd HH:mm:ss" time is today.
     *
     * @param dateStr the time
     * @return true when it is today
     */
    public static boolean isToday(String dateStr) {
        Date date = parse(dateStr, DEFAULT_FORMAT);
        // Compares the day part of both times in the default zone; unparsable text gives false.
        return date != null && dateToString(date, DAY_FORMAT).equals(getCurrentDateString(DAY_FORMAT));
    }

    /**
     * Whether a text is a "yyyyMMddHHmmss" time (and not a number of milliseconds).
     *
     * @param dateStr the text
     * @return true for a "yyyyMMddHHmmss" time
     */
    public static boolean isWindowsDate(String dateStr) {
        // The length must be exactly 14 characters, the length of "yyyyMMddHHmmss", so a 13-digit
        // millisecond count is rejected before parsing.
        if (dateStr == null || dateStr.length() != WINDOWS_FORMAT.length()) {
            return false;
        }
        SimpleDateFormat format = newFormat(WINDOWS_FORMAT);
        // Strict parsing, so month 13 or hour 25 is rejected instead of rolled over, unlike parse.
        format.setLenient(false);
        try {
            format.parse(dateStr);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time three seconds later.
     *
     * @param dateStr the time
     * @return the later time, empty when it cannot be parsed
     */
    public static String getDateStringAfterThreeSecond(String dateStr) {
        return getDateStringAfterCertainSecond(dateStr, THREE_SECONDS_MILLIS);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time some milliseconds later.
     *
     * @param dateStr the time
     * @param millis the milliseconds to add
     * @return the later time, empty when it cannot be parsed
     */
    public static String getDateStringAfterCertainSecond(String dateStr, long millis) {
        Date date = parse(dateStr, DEFAULT_FORMAT);
        // Adds the milliseconds to the parsed time and formats it back in the default pattern;
        // with 3000, a time part of 10:59:58 becomes 11:00:01.
        return date == null ? "" : getDateString(date.getTime() + millis);
    }

    /**
     * Whole days from the second time to the first (positive when the first is later).
     *
     * @param firstMillis the first time in milliseconds
     * @param secondMillis the second time in milliseconds
     * @return the days
     */
    public static int getDayDiff(long firstMillis, long secondMillis) {
        // Integer division truncates toward zero: 36 hours give 1 and minus 36 hours give -1, and
        // the result is cast to int.
        return (int) ((firstMillis - secondMillis) / DAY_MILLIS);
    }

    /**
     * Whole days from the second date to the first (positive when the first is later).
     *
     * @param first the first date
     * @param second the second date
     * @param pattern the pattern of both dates
     * @return the days, 0 when a date cannot be parsed
     */
    public static int getDayDiff(String first, String second, String pattern) {
        Date firstDate = parse(first, pattern);
        Date secondDate = parse(second, pattern);
        if (firstDate == null || secondDate == null) {
            // Gives 0 for an unparsable date, the same value as two times on the same day.
            return 0;
        }
        return getDayDiff(firstDate.getTime(), secondDate.getTime());
    }

    /**
     * The hour of a time as the chart key "1" to "24"; midnight counts as "24".
     *
     * @param dateStr the time
     * @param pattern the pattern of the time
     * @return the hour, empty when the time cannot be parsed
     */
    public static String getHourString(String dateStr, String pattern) {
        Date date = parse(dateStr, pattern);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Midnight maps to 24, so the chart keys run from 1 to 24; 00:15 gives "24" and 13:40
        // gives "13".
        return String.valueOf(hour == 0 ? HOURS_OF_DAY : hour);
    }

    /**
     * The hour range ending at an hour, e.g. "09:00-10:00" for "2020-01-02 10".
     *
     * @param dateStr the hour
     * @param pattern the pattern of the hour
     * @return the range, empty when the hour cannot be parsed
     */
    public static String getHourRange(String dateStr, String pattern) {
        Date end = parse(dateStr, pattern);
        if (end == null) {
            return "";
        }
        // The given time is the end of the range and one hour before it is the start, both cut to
        // the hour by the "HH:00" pattern; an end at hour 00 gives "23:00-00:00".
        return dateToString(addHour(end, -1), "HH:00") + "-" + dateToString(end, "HH:00");
    }

    /**
     * Writes a midnight time as hour 24 of the day before, e.g. "2020-01-02 00:00:05" as
     * "2020-01-01 24:00:05".
     *
     * @param dateStr the time
     * @param pattern the pattern of the time
     * @return the rewritten time, or the time itself when it is not midnight or cannot be parsed
     */
    public static String zeroTo24(String dateStr, String pattern) {
        Date date = parse(dateStr, pattern);
        // Left unchanged when the time cannot be parsed, when the pattern has no hour field, or
        // when the hour is not 00. The null check on date comes first, and parse already returns
        // null for a null pattern, so pattern.indexOf never runs on null.
        if (date == null || pattern.indexOf("HH") < 0 || !"00".equals(newFormat("HH").format(date))) {
            return dateStr;
        }
        // Quoting '24' makes the formatter print it as literal text in the hour's place, while the
        // date fields come from the day before; with "yyyy-MM-dd HH:mm", 00:30 of a day becomes
        // 24:30 of the previous date.
        return newFormat(pattern.replace("HH", "'24'")).format(addDay(date, -1));
    }

    /**
     * The day of the week of a "yyyy-MM-dd HH:mm:ss" date, as "(Mon)".
     *
     * @param dateStr the date
     * @param context the context whose locale names the day
     * @return the day of the week, empty when the date cannot be parsed
     */
    public static String dateToWeek(String dateStr, Context context) {
        return dateToWeek(dateStr, DEFAULT_FORMAT, context);
    }

    /**
     * The day of the week of a date, as "(Mon)".
     *
     * @param dateStr the date
     * @param pattern the pattern of the date
     * @param context the context whose locale names the day
     * @return the day of the week, empty when the date cannot be parsed
     */
    public static String dateToWeek(String dateStr, String pattern, Context context) {
        Date date = parse(dateStr, pattern);
        if (date == null) {
            return "";
        }
        // The context's first configured locale names the day, so the text follows that context's
        // language; without a context the default locale is used.
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().getLocales().get(0);
        return "(" + new SimpleDateFormat("EEE", locale).format(date) + ")";
    }

    /**
     * Describes a duration in milliseconds as hours and minutes, e.g. "1h 5min".
     *
     * @param millis the duration
     * @return the description
     */
    public static String getDurationDes(long millis) {
        // Whole minutes, truncated: 3,900,000 ms is 65 minutes and gives "1h 5min". Below one hour
        // only minutes are shown, so 59,999 ms gives "0min".
        long minutes = millis / SECOND_MILLIS / MINUTE_SECONDS;
        long hours = minutes / MINUTE_OF_HOUR;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%dh %dmin", hours, minutes % MINUTE_OF_HOUR);
        }
        return String.format(Locale.ROOT, "%dmin", minutes);
    }

    /**
     * Seconds as hours with one decimal.
     *
     * @param seconds the seconds
     * @return the hours
     */
    public static String secondToHour(int seconds) {
        return String.format(Locale.ROOT, "%.1f", seconds / (float) HOUR_SECONDS);
    }

    /**
     * Milliseconds as hours.
     *
     * @param millis the milliseconds
     * @return the hours
     */
    public static float convertToHour(long millis) {
        // For example, 5,400,000 ms gives 1.5f.
        return millis / (float) HOUR_MILLIS;
    }

    /**
     * A use time in seconds as "HH:mm:ss".
     *
     * @param seconds the seconds
     * @return the use time, empty for a negative time
     */
    public static String useTimeLong2Str(int seconds) {
        if (seconds < 0) {
            return "";
        }
        // seconds is an int and HOUR_SECONDS a long, so each part is a long, which matches %d. For
        // example, 3725 gives "01:02:05". Hours are not capped at 24, so 90,000 gives "25:00:00".
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / HOUR_SECONDS,
                seconds % HOUR_SECONDS / MINUTE_SECONDS, seconds % MINUTE_SECONDS);
    }

    /**
     * A "HH:mm:ss" use time in seconds.
     *
     * @param useTime the use time
     * @return the seconds, 0 when it cannot be read
     */
    public static long useTimeStr2Long(String useTime) {
        if (useTime == null) {
            return 0L;
        }
        // Each part multiplies the running total by 60 before it is added: "01:02:05" gives
        // (1*60+2)*60+5 = 3725, and a shorter "02:05" is read as minutes and seconds, giving 125.
        // An empty or non-numeric part returns 0.
        String[] parts = useTime.trim().split(":");
        long seconds = 0L;
        try {
            for (String part : parts) {
                seconds = seconds * MINUTE_SECONDS + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad use time: " + useTime);
            return 0L;
        }
        return seconds;
    }

    /**
     * The zone of this device as a "GMT+hh:mm" id.
     *
     * @return the zone id
     */
    public static String getTimeZone() {
        // getOffset includes any daylight-saving shift at the current instant; dividing by 60,000
        // gives whole minutes.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (int) (MINUTE_SECONDS
                * SECOND_MILLIS);
        int absMinutes = Math.abs(offsetMinutes);
        // Sign and magnitude are formatted separately so negative offsets keep two-digit fields:
        // -330 minutes gives "GMT-05:30".
        return String.format(Locale.ROOT, "GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+",
                absMinutes / MINUTE_OF_HOUR, absMinutes % MINUTE_OF_HOUR);
    }

    private static Calendar calendarIn(long millis, String zone) {
        // A null zone uses the device zone; TimeZone.getTimeZone falls back to GMT for an id it
        // does not recognise.
        Calendar calendar = Calendar.getInstance(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * The start of the day of a time in a zone.
     *
     * @param millis the time in milliseconds
     * @param zone the zone id (as from getTimeZone)
     * @return the start of the day in milliseconds
     */
    public static long getDailyStartTime(long millis, String zone) {
        // Midnight of that day as seen in the given zone, so the same instant can give different
        // day starts in different zones.
        return startOfDay(calendarIn(millis, zone)).getTimeInMillis();
    }

    /**
     * The last millisecond of the day of a time in a zone.
     *
     * @param millis the time in milliseconds
     * @param zone the zone id (as from getTimeZone)
     * @return the end of the day in milliseconds
     */
    public static long getDailyEndTime(long millis, String zone) {
        // An inclusive end: the start plus DAY_MILLIS minus one millisecond, which is 23:59:59.999
        // on a 24-hour day.
        return getDailyStartTime(millis, zone) + DAY_MILLIS - 1;
    }
}
