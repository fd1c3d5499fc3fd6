/*
 * Shows one issue category in a titled, read-only text area; the static helpers build that text
 * piece by piece: a count line, then "key: " followed by comma-joined values ending in a newline.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** One category's section in the issue report: a titled text of keys and their values. */
public class IssuePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea content = new JTextArea();

	public IssuePanel(IssueCategory category) {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(category.name()));
		content.setEditable(false);
		content.setOpaque(false);
		add(content, BorderLayout.CENTER);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public static String formatCount(int count) {
		return "(" + count + ")\n";
	}

	public static String formatKey(String key) {
		return key + ": ";
	}

	/**
	 * For the values [3, 7] this gives "3, 7\n"; an empty list gives just "\n".
	 */
	public static String formatValues(List<Integer> values) {
		return values.stream().map(String::valueOf).collect(Collectors.joining(", ")) + "\n";
	}
}
