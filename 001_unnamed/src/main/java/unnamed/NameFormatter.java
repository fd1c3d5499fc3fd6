package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Builds a name part from the current date and time. */
class NameFormatter {
	static String format(String pattern) {
		return pattern == null ? "" : new SimpleDateFormat(pattern).format(new Date());
	}
}
