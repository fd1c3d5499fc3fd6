package unnamed;

import java.util.Calendar;

/** Time to pixel conversions of the timelines. */
public final class TimeCalc {
	private static final double MILLIS_PER_DAY = 86_400_000.0;

	private TimeCalc() {
	}

	/**
	 * The horizontal position of {@code time} on a timeline that starts at {@code origin}, {@code resolution} pixels a
	 * day, {@code width} pixels wide: kept within a width on either side of it, so that far times stay drawable.
	 */
	public static double toPixels(Calendar time, Calendar origin, double resolution, int width) {
		double x = (time.getTimeInMillis() - origin.getTimeInMillis()) / MILLIS_PER_DAY * resolution;
		return width > 0 ? Math.max(-width, Math.min(2.0 * width, x)) : x;
	}
}
