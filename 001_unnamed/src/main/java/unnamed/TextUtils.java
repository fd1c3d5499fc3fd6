package unnamed;

/** Shortening and splitting of texts shown to the user. */
public class TextUtils {

	private TextUtils() {
	}

	/** The text cut to at most {@code max} characters, ending in "..." when cut. */
	public static String truncate(String text, int max) {
		if (text == null || text.length() <= max)
			return text;
		return max <= 3 ? text.substring(0, max) : text.substring(0, max - 3) + "...";
	}

	/** The text without any of that character. */
	public static String strip(String text, char c) {
		return text.replace(String.valueOf(c), "");
	}

	/** The text before and after the first separator (the whole text and "" without one), trimmed if asked. */
	public static String[] splitFirst(String text, String separator, boolean trim) {
		int at = text.indexOf(separator);
		String[] parts = at < 0 ? new String[] { text, "" }
				: new String[] { text.substring(0, at), text.substring(at + separator.length()) };
		if (trim) {
			parts[0] = parts[0].trim();
			parts[1] = parts[1].trim();
		}
		return parts;
	}
}
