/*
 * Renders list cells with one reused, left-aligned label that shows a prefixed text and a 16-pixel
 * icon from each string-pair value.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class FileCellRenderer extends JLabel implements ListCellRenderer<Object> {
	private static final long serialVersionUID = 1L;
	private static final String textPrefix;

	public FileCellRenderer() {
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object c, int index, boolean isSelected, boolean cellHasFocus) {
		// Each value must be a String array of at least two entries; a null value leaves the
		// previous cell's text and icon on the shared label.
		String[] values = (String[]) c;
		if (values != null) {
			String url = values[0];
			setText(textPrefix + url);
			setIcon(IconLoader.load("", values[1], 16));
		}
		setBorder(new EmptyBorder(0, 10, 0, 0));

		return this;
	}

	// Decodes the text prefix
	static {
		char[] t = "".toCharArray();
		int i = 0;
		// A do-while body runs before its test, so this check keeps an empty array from indexing
		// t[0].
		if (t.length > 0)
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 105;
				break;
			case 1:
				mask = 38;
				break;
			case 2:
				mask = 90;
				break;
			case 3:
				mask = 70;
				break;
			case 4:
				mask = 58;
				break;
			case 5:
				mask = 43;
				break;
			default:
				mask = 114;
				break;
			}
			// The XOR key cycles through seven masks by position, each combined with 34.
			t[i] = (char) (t[i] ^ (34 ^ mask));
			i++;
		} while (i < t.length);

		textPrefix = new String(t).intern();
	}
}
