package unnamed;

import java.text.MessageFormat;

/** Formats messages with {0}-style placeholders. */
public class TextFormatter {

	public static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
