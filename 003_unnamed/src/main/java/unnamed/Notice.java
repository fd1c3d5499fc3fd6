package unnamed;

/**
 * A plain text shown to the user as it is.
 */
public class Notice {

	private final String text;

	public Notice(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return String.valueOf(text);
	}
}
