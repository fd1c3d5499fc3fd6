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

	/** The date and time of the epoch milliseconds. */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
