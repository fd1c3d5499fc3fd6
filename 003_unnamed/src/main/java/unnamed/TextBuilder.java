/*
 * Keeps a text in one StringBuilder that setText empties and refills, append extends and getText
 * copies out as a String.
 */
package unnamed;

/** A text built in parts. */
public class TextBuilder {

	private final StringBuilder text = new StringBuilder();

	public void setText(String text) {
		this.text.setLength(0);
		this.text.append(text);
	}

	public void append(String part) {
		text.append(part);
	}

	public String getText() {
		return text.toString();
	}
}
