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
}
