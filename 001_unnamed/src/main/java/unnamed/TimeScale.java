package unnamed;

import java.util.Calendar;

/** The horizontal scale of a timeline: {@link #resolution} pixels for one day. */
public class TimeScale {

	private static final double millisPerDay = 86400000.0;

	public double resolution;

	/** The field of {@link Calendar} that the axis is graduated in. */
	public int unit = Calendar.DAY_OF_MONTH;

	/** The width in pixels of the axis that the view shows. */
	public int visibleWidth;

	public TimeScale(double resolution) {
		this.resolution = resolution;
	}

	/** The distance in pixels from {@code origin} to {@code time}; negative before the origin. */
	public double toPixels(Calendar time, Calendar origin) {
		return (time.getTimeInMillis() - origin.getTimeInMillis()) / millisPerDay * resolution;
	}
}
