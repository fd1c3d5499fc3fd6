package unnamed;

import java.util.Calendar;

/** Converts a unit of time to the field of {@link Calendar} that counts it. */
public class TimeConverter {

	public static int convert(LengthUnit2 unit) {
		switch (unit) {
		case MILLISECONDS:
			return Calendar.MILLISECOND;
		case SECONDS:
			return Calendar.SECOND;
		case MINUTES:
			return Calendar.MINUTE;
		case HOURS:
			return Calendar.HOUR_OF_DAY;
		default:
			return Calendar.DAY_OF_MONTH;
		}
	}
}
