package util.gen;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.time.DurationFormatUtils;

import rv3D.Nullable;

import util.logging.Rvlog;

public class RvUtilDate
{
    /**
     * All patterns are SimpleDateFormat patterns. format_sorting puts fields from largest to
     * smallest with fixed widths, so its strings sort lexicographically in time order.
     */
    public static final String  format_sorting          = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$
    public static final String  format_FR_sorting       = "dd-MM-yyyy HH:mm"; //$NON-NLS-1$
    public static final String  format_FR_Short         = "dd.MM.yyyy HH:mm"; //$NON-NLS-1$
    public static final String  format_FR_Long          = "dd.MM.yyyy HH:mm:ss"; //$NON-NLS-1$
    public static final String  format_FR_Short_NoHours = "dd/MM/yyyy"; //$NON-NLS-1$
    public static final String  FORMAT_ID               = "ddMMyy"; //$NON-NLS-1$
    public static final String  DATE_FORMAT             = "yyyy/MM/dd"; //$NON-NLS-1$
    public static final String  DATE_FILE_EU_LONG       = "dd-MM-yyyy HH-mm-ss"; //$NON-NLS-1$

    // Formats tried in order by toDate(Object)
    public static final String[] FORMATS                = new String[] { format_FR_Long, format_FR_Short, format_FR_Short_NoHours, format_sorting, DATE_FORMAT };

    /**
     * This is non-final and protected, so a subclass can reassign it. formatDefault,
     * createDefaultFormat and getCurDateTimeString() read it on every call.
     */
    protected static String      s_sFormatLongDefault   = format_FR_Long;

    public static String getDefaultFormatString()
    {
        return s_sFormatLongDefault;
    }

    /**
     * Table cell renderer that shows a Date as dd-MM-yyyy HH:mm, with Date.toString() as the
     * tooltip. Any other value, null included, shows "INVALID", with the value's text ("null" for
     * null) as the tooltip.
     */
    public static class DateRenderer extends DefaultTableCellRenderer
    {
        @Override
        public void setValue(@Nullable Object value)
        {
            if(value instanceof Date) {
                final Date d = (Date) value;
                setText(getFormatSortingFR().format(d));
                setToolTipText(d.toString());
            }
            else {
                setText("INVALID");
                setToolTipText(Objects.toString(value));
            }
            
        }
    }

    public static String getFormattedCurrent(String sFormat)
    {
        Date date = new Date();
        SimpleDateFormat fmt = getFormat(sFormat);
        return fmt.format(date);
    }

    /**
     * Convert a String (parsed with each of {@link #FORMATS} in turn), a Date or a Long (epoch millis) to a Date.
     * @param obj
     * @return java.util.Date, or null if the value can't be converted
     */
    public static @Nullable Date toDate(@Nullable Object obj)
    {
        if(obj instanceof String) {
            // An empty string gives null without logging anything.
            if(((String) obj).isEmpty())
                return null;

            String parsingError = ""; //$NON-NLS-1$
            // The first pattern that parses wins. parse(String) only needs the text to start with
            // a match, so this order decides which pattern applies when several fit.
            for(String sFormat : FORMATS) {
                // A new instance is created for each attempt, since SimpleDateFormat holds mutable
                // state and is not thread-safe.
                final SimpleDateFormat format = new SimpleDateFormat(sFormat);
                format.setLenient(false);
                try {
                    return format.parse((String) obj);

                }
                catch(final ParseException e) {
                    // Only the latest failure's message is kept, so the logged error comes from
                    // the last pattern in FORMATS.
                    parsingError = e.getMessage();
                }
            }
            Rvlog.logger.error(parsingError);
            return null;
        }

        if(obj instanceof Date)
            return (Date) obj;

        if(obj instanceof Long)
            return new Date((Long) obj);

        // Null and any other type, Integer included, give null.
        return null;
    }
    
    /**
     *
     * @param sFormat any string
     * @return {@link SimpleDateFormat}
     */
    public static SimpleDateFormat getFormat(String sFormat) {
        // Each call returns its own instance because SimpleDateFormat is not thread-safe. Keep a
        // returned formatter to a single thread.
        return new SimpleDateFormat(sFormat);
    }

    public static SimpleDateFormat getFormatLongFR() {
        return new SimpleDateFormat(format_FR_Long);
    }

    public static SimpleDateFormat getFormatShortFR() {
        return new SimpleDateFormat(format_FR_Short);
    }

    public static SimpleDateFormat getFormatSorting() {
        return new SimpleDateFormat(format_sorting);
    }

    public static SimpleDateFormat getFormatSortingFR() {
        return new SimpleDateFormat(format_FR_sorting);
    }

    public static String getFormattedCurrent()
    {
        return formatDefault(new Date());
    }

    public static String getDateSorting()
    {
        return getFormattedCurrent(format_sorting);
    }

    public static String getDateLongFR()
    {
        return getFormattedCurrent(format_FR_Long);
    }

    public static String getDateShortNoHoursFR()
    {
        return getFormattedCurrent(format_FR_Short_NoHours);
    }

    public static String getDateShortFR()
    {
        return getFormattedCurrent(format_FR_Short);
    }

    public static SimpleDateFormat createDefaultFormat()
    {
        return new SimpleDateFormat(getDefaultFormatString());
    }

    public static String formatDefault(Date date)
    {
        SimpleDateFormat fmt = createDefaultFormat();
        return fmt.format(date);
    }

    //----------------------------------------------------------------------------
    /** Non-instantiable **/
    private RvUtilDate()
    {
    }

    /**
     * Retourne la date en script=<i>String</i><br>
     * au format default (<code>format='dd.MM.yyyy HH:mm:ss'</code>)
     * @return (<i>String</i>)
     */
    public static String getCurDateTimeString()
    {
        return getCurDateTimeString(getDefaultFormatString());
    }

    /**
     * Date du système, formatée selon le format donné<br>
     *
     * @return <i>String</i> : la date et heure formatées
     */
    public static String getCurDateTimeString(final String format)
    {
        return getDateTimeString(getCurDateTime(), format);
    }

    /**
     * Calcul de la date du système<br>
     *
     * @return <i>Date</i> : Retourne l'objet date et heure
     */
    public static Date getCurDateTime()
    {
        // This is the same instant as new Date(). The Calendar's zone does not change the returned
        // Date.
        return Calendar.getInstance().getTime();
    }

    /**
     * Retourne le temps courant en millisecondes
     * @return long
     */
    public static long getTimeInMillis()
    {
        return System.currentTimeMillis();
    }


    /**
     * Retourne la date et heure formatées selon le format donné, ou une chaîne vide si la date est nulle
     *
     * @param aDate :
     *            date et heure
     */
    public static String getDateTimeString(final Date aDate, final String format)
    {
        // A null date gives "" instead of throwing.
        if(aDate == null)
            return ""; ////$NON-NLS-1$

        DateFormat dateFormat = new SimpleDateFormat(format);

        return dateFormat.format(aDate);
    }

    /**
     * parse une string en objet date, en spécifiant son format<br>
     *
     * @param dateStr
     * @param formatStr
     */
    public static Date getFromString(final String dateStr, final String formatStr)
    {
        final DateFormat format = new SimpleDateFormat(formatStr, Locale.getDefault());
        // This stays null and is returned when parsing fails; the failure is only logged.
        Date date = null;

        try {
            date = format.parse(dateStr);
        }
        catch(final ParseException e) {
            Rvlog.logger.error("RvUtilDate::getFromString : date '" + dateStr + "' couldn't be processed (wrong format " + formatStr + "?"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return date;
    }

    /**
     * Computes the number of whole days between two dates (difference in milliseconds divided by 86400000).
     * @param d1 (<i>Date</i>)
     * @param d2 (<i>Date</i>)
     */
    public static double daysBetween(final Date d1, final Date d2)
    {
        // The division is done on longs, so it truncates toward zero before widening to double. 36
        // hours gives 1.0, and minus 36 hours gives -1.0.
        return (d2.getTime() - d1.getTime()) / 86400000;
    }

    /**
     * Given a number of seconds, will return the number of (whole) days elapsed, remaining hours, minutes, and seconds in the format XdYY:mm:ss
     * @param seconds
     */
    public static String getTimeShortString(long seconds)
    {
        String pat = "HH:mm:ss"; // return only hours minutes and sec
        String pat_jour = "d 'jour' HH:mm:ss"; // days starts at 1 and is singular
        String pat_jours = "d 'jours' HH:mm:ss"; // days starts at 0 and is plural

        // Negative durations are shown as zero.
        if(seconds < 0)
            seconds = 0;
        long milisec = seconds * 1000;

        String tstr = "";
        // There are three bands. Under 86400 s, 3725 gives "01:02:05". Under 172800 s, 90000 gives
        // "1 jour 01:00:00". Beyond that, 200000 gives "2 jours 07:33:20".
        if(seconds < ((3600 * 24) * 1)) { // < 24h (1 jour)
            tstr = DurationFormatUtils.formatDuration(milisec, pat, true);
        }
        else if(seconds < (60 * 60 * 24 * 2)) { // < 48 (2 jours)
            tstr = DurationFormatUtils.formatDuration(milisec, pat_jour, true);
        }
        else {
            tstr = DurationFormatUtils.formatDuration(milisec, pat_jours, true);
        }

        return tstr;
    }

    /**
     * Return the time elapsed since the given start, formatted by {@link #getTimeShortString(long)}
     *
     * @param timeStart
     */
    public static String getTimeElapsedShortString(long timeStart)
    {
        final long seconds = getTimeElapsedSeconds(timeStart);
        return getTimeShortString(seconds);
    }

    /**
     * Given a number of seconds, will return the number of (whole) days elapsed, remaining hours, minutes, and seconds
     * @param timeInSeconds (<i>long</i>)
     * @return (<i>long[]</i>)
     */
    public static long[] getTimeInDaysHoursMinutesSeconds(long timeInSeconds)
    {
        // The layout is {days, hours, minutes, seconds}; for example, 90061 gives {1, 1, 1, 1}.
        long diff[] = new long[4];

        // .. calculate the number of minutes and seconds
        diff[3] = timeInSeconds >= 60 ? timeInSeconds % 60 : timeInSeconds;
        timeInSeconds /= 60;

        // .. calculates the number of hours and minutes
        diff[2] = timeInSeconds >= 60 ? timeInSeconds % 60 : timeInSeconds;
        timeInSeconds /= 60;

        // .. Calculate the elapsed days and hours
        diff[1] = timeInSeconds >= 24 ? timeInSeconds % 24 : timeInSeconds;
        timeInSeconds /= 24;

        // .. Puts the number of days obtained in the first index
        diff[0] = timeInSeconds;

        return diff;
    }


    /**
     * Returns the elapsed time string
     * @param diff (<i>long[]</i>) days, hours, minutes, seconds
     */
    public static String getTimeElapsedString(final long[] diff)
    {
        final String desc[] = new String[] { " day", " hour", " minute", " second" };

        // Now takes the diff array and construct the string
        final StringBuilder out = new StringBuilder(100); // Preallocate

        for(int i = 0; i < desc.length; i++) {
            // Zero fields are left out, and every part starts with a space: {0, 1, 0, 5} gives " 1
            // hour 5 seconds".
            if(diff[i] > 0) {
                out.append(" " + diff[i] + desc[i] + getPluralSuffix(diff[i]));
            }
        }
        // Nothing appended - less than one second elapsed
        if(out.length() == 0) {
            out.append("0ms");
        }
        return out.toString();
    }

    /**
     * Returns a string with a singular or plural suffix
     */
    public static String getPluralSuffix(long amount)
    {
        // Every amount except exactly 1 takes "s", including zero and negatives.
        return amount != 1 ? "s" : "";
    }

    /**
     * Returns the elapsed time string
     * @param timeMilliStart (<i>long</i>)
     */
    public static String getTimeElapsedString(final long timeMilliStart)
    {
        final long[] diff = getTimeElapsed(timeMilliStart);
        return getTimeElapsedString(diff);
    }

    /**
     * Returns the elapsed time string for a duration in milliseconds
     * @param milliElapsed
     * @return
     */
    public static String displayElapsedString(long milliElapsed)
    {
        // This truncates to whole seconds: 1999 ms shows as " 1 second", and anything under 1000
        // ms shows as "0ms".
        long diff[] = RvUtilDate.getTimeInDaysHoursMinutesSeconds((long) (milliElapsed / 1000f));
        String elapsedString = RvUtilDate.getTimeElapsedString(diff);
        return elapsedString;
    }

    /**
     * Retuns the time elapsed in second, given a starting time
     * @param timeStart (<i>long</i>)
     */
    public static long getTimeElapsedSeconds(final long timeStart)
    {

        // The result is rounded to the nearest whole second.
        return Math.round(Rvlog.getTimeSpan_seconds(timeStart));
    }


    /**
     * Retuns the time elapsed given a starting time =<b>Long</b><br>
     * @param timeStart (<i>long</i>)
     */
    public static long[] getTimeElapsed(final long timeStart)
    {

        // .. Get the elapsed time since the start, in seconds
        final long diffInSeconds = getTimeElapsedSeconds(timeStart) + 0;

        return getTimeInDaysHoursMinutesSeconds(diffInSeconds);
    }

    public static String nanoelapsed(long start, long end)
    {
        // The duration is in nanoseconds. 12,345,678 ns gives "12.345678.0": the whole millis, a
        // dot, then the leftover nanoseconds printed as a double.
        final long duration = end - start;
        final int millis = (int) (duration * 1e-6);
        return millis + "." + (duration - 1e6 * millis);
    }

    public static String getTimeSpan_seconds(final long timeStart)
    {
        final long stop = getTimeInMillis();

        // The elapsed millis are shown as hours, minutes and seconds; hours are not limited to 24.
        return DurationFormatUtils.formatDuration(stop - timeStart, "HH:mm:ss");
    }

    /**
     * @param date : date @ srcFormat format
     * @param srcFormat : format of the date argument
     * @param destFormat : wanted format to output
     * @return the same date but in destFormat format
     */
    public static String getDateToFormat(String date, String srcFormat, String destFormat)
    {
        DateTimeFormatter src = DateTimeFormatter.ofPattern(srcFormat);
        DateTimeFormatter dest = DateTimeFormatter.ofPattern(destFormat);
        // Only parse errors are caught and turned into "". An invalid pattern, or a destFormat
        // field that the parsed source does not supply, still throws.
        try {
            return dest.format(src.parse(date));
        }
        catch(DateTimeParseException e) {
            Rvlog.logger.error("The expected source format '{}' was not respected for the date '{}'", srcFormat, date);
            return "";
        }
    }
}
