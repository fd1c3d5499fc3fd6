package unnamed;

/** Matches texts that contain its pattern, ignoring case. */
public class TextFilter {

	private final String pattern;

	public TextFilter(String pattern) {
		this.pattern = pattern.toLowerCase();
	}

	public boolean matches(String text) {
		return text != null && text.toLowerCase().contains(pattern);
	}
}
