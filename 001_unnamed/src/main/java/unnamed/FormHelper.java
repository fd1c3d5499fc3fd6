package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Texts of times and durations shown in the forms; durations are in milliseconds (see {@link LengthUnit2}). */
public class FormHelper {

	private FormHelper() {
	}

	/** The largest unit not longer than the duration (milliseconds for less than a second). */
	public static LengthUnit2 largestUnit(long millis) {
		LengthUnit2 unit = LengthUnit2.MILLISECONDS;
		for (LengthUnit2 u : LengthUnit2.values()) {
			if (LengthUnit2.toMillis(1, u) <= Math.abs(millis))
				unit = u;
		}
		return unit;
	}

	/** The duration as {@code [d days ]h:mm:ss.SSS}, negative ones with a minus sign. */
	public static String formatDuration(long millis) {
		String sign = millis < 0 ? "-" : "";
		long ms = Math.abs(millis);
		long days = ms / 86_400_000L;
		String time = String.format("%d:%02d:%02d.%03d", ms / 3_600_000L % 24, ms / 60_000L % 60, ms / 1000 % 60, ms % 1000);
		return sign + (days > 0 ? days + "d " : "") + time;
	}

	/** The date and time of the epoch milliseconds. */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
