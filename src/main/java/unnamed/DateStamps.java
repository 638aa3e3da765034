package unnamed;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

/**
 * Dates and times in local time, as milliseconds since the epoch.
 */
public final class DateStamps {

    public static final String AM_MARKER = "am";

    /** one hour: the clock that waitUntilNextHour takes the hour of runs this far ahead */
    public static final long offsetMillis = 60L * 60L * 1000L;

    /**
     * The leading '[' is a literal, so the text must begin with the bracket as access-log times
     * do. ENGLISH lets month names such as "Jan" parse whatever the default locale is.
     */
    private static final DateTimeFormatter ACCESS_LOG_TIME = DateTimeFormatter.ofPattern("'['dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static int getYear(long millis) {
        return toLocal(millis).getYear();
    }

    /** 1 to 12 */
    public static int getMonth(long millis) {
        return toLocal(millis).getMonthValue();
    }

    public static int getDayOfMonth(long millis) {
        return toLocal(millis).getDayOfMonth();
    }

    public static int getHour(long millis) {
        return toLocal(millis).getHour();
    }

    public static int getCurrentHour() {
        return getHour(nowMillis());
    }

    public static int getCurrentDayOfMonth() {
        return getDayOfMonth(nowMillis());
    }

    /** the English name, such as "Monday" */
    public static String getCurrentDayOfWeek() {
        return toLocal(nowMillis()).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    /** today as yyyyMMdd, the name of today's daily table */
    public static String getCurrentDatePrefix() {
        return format(nowMillis(), "yyyyMMdd");
    }

    public static String formatDateTime(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis) {
        return format(millis, "HH:mm:ss");
    }

    /** An access-log time "[dd/MMM/yyyy:HH:mm:ss", or 0 when it does not parse. */
    public static long parseDateTime(String text) {
        try {
            return toMillis(LocalDateTime.parse(text, ACCESS_LOG_TIME));
        } catch (DateTimeParseException e) {
            // A result of 0 stands for text that did not parse.
            return 0;
        }
    }

    /**
     * {start, stop} of "Yesterday", "Last Week" (the Sunday-to-Sunday week before this one) or
     * "Last Month", each from 00:00 to 00:00; {0, 0} for any other label.
     */
    public static long[] parseRange(String label) {
        // The default time zone is used here, as in toMillis, so both bounds are local midnights.
        LocalDate today = LocalDate.now();
        LocalDate stop;
        LocalDate start;
        // A null label throws here.
        if (label.equals("Yesterday")) {
            stop = today;
            start = stop.minusDays(1);
        } else if (label.equals("Last Week")) {
            // previousOrSame means that on a Sunday, stop is today. Example: on a Wednesday the
            // 17th, stop is Sunday the 14th and start is Sunday the 7th.
            stop = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
            start = stop.minusWeeks(1);
        } else if (label.equals("Last Month")) {
            // Example: on the 17th of any month, start is the 1st of the month before and stop is
            // the 1st of this month.
            stop = today.withDayOfMonth(1);
            start = stop.minusMonths(1);
        } else {
            return new long[] { 0, 0 };
        }
        return new long[] { toMillis(start.atStartOfDay()), toMillis(stop.atStartOfDay()) };
    }

    private static String format(long millis, String pattern) {
        return toLocal(millis).format(DateTimeFormatter.ofPattern(pattern));
    }

    private static LocalDateTime toLocal(long millis) {
        // Uses the JVM's default zone, which every getter here and toMillis share.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static long toMillis(LocalDateTime time) {
        // In a daylight-saving gap, atZone moves the time forward, so a local midnight that does
        // not exist maps to the first valid instant after it.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
