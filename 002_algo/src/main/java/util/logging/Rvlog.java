package util.logging;

import unnamed.AppLog;

/**
 * The algorithms' name for the program's log ({@link AppLog}), with the few helpers only they call.
 */
public class Rvlog extends AppLog
{
    /** The current time in milliseconds, taken as the start of a span. */
    public static long setStartTimeStamp()
    {
        return System.currentTimeMillis();
    }

    /** Seconds passed since {@code timeStart} (milliseconds). */
    public static double getTimeSpan_seconds(final long timeStart)
    {
        return (System.currentTimeMillis() - timeStart) / 1000.0;
    }

    public static void warns(final String format, final Object... args)
    {
        logger.warn(String.format(format, args));
    }

    public static void logError(final String message, final Throwable t)
    {
        logger.error(message, t);
    }

    public static String toString(final Throwable t)
    {
        return stackTrace(t);
    }
}
