package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates and times as text. */
public final class DateFormatter {

    public static final String DATE = "yyyy-MM-dd", DATE_TIME = "yyyy-MM-dd HH:mm:ss", TIME = "HH:mm:ss";

    private DateFormatter() {
    }

    /** The format of a date alone ({@value #DATE}). */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat(DATE);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The date and time of {@code millis} ({@value #DATE_TIME}). */
    public static String format(long millis) {
        return format(new Date(millis), DATE_TIME);
    }

    /** The time of day of {@code millis} ({@value #TIME}). */
    public static String formatShort(long millis) {
        return format(new Date(millis), TIME);
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String formatNow() {
        return now();
    }

    /** The time passed since {@code startMillis}, as h:mm:ss.SSS. */
    public static String formatElapsed(long startMillis) {
        return AppLog.elapsedSince(startMillis);
    }

    /** The date {@code text}, written with {@code from}, written again with {@code to}; the text itself if it doesn't match. */
    public static String convert(String text, String from, String to) {
        try {
            return format(new SimpleDateFormat(from).parse(text), to);
        } catch (ParseException e) {
            return text;
        }
    }
}
