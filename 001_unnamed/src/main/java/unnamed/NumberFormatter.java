package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/** The unit of a plain number (a count, a ratio), and how the reports write numbers. */
public enum NumberFormatter {
	NUMBER;

	/** The number with at most {@code maxDigits} and at least {@code minDigits} decimals, without grouping. */
	public static String format(Number number, int maxDigits, int minDigits, Locale locale) {
		NumberFormat format = NumberFormat.getNumberInstance(locale);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(maxDigits);
		format.setMinimumFractionDigits(minDigits);
		return format.format(number);
	}
}
