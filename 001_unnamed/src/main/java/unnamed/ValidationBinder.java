package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Checks a text field while it is edited: its text must match {@code pattern} (with an empty pattern it must not be
 * blank). An invalid text gets a red border and the message as tool tip.
 */
public class ValidationBinder implements DocumentListener {

	private static final Border invalidBorder = BorderFactory.createLineBorder(Color.RED);

	private final JTextComponent field;
	private final String message;
	private final String pattern;
	private final Border border;
	private final String toolTip;

	public ValidationBinder(JTextComponent field, String message, String pattern) {
		this.field = field;
		this.message = message;
		this.pattern = pattern;
		this.border = field.getBorder();
		this.toolTip = field.getToolTipText();
		field.getDocument().addDocumentListener(this);
		check();
	}

	public boolean isValid() {
		String text = field.getText();
		return pattern == null || pattern.isEmpty() ? !text.isBlank() : text.matches(pattern);
	}

	private void check() {
		boolean valid = isValid();
		field.setBorder(valid ? border : BorderFactory.createCompoundBorder(invalidBorder, border));
		field.setToolTipText(valid ? toolTip : message);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		check();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		check();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		check();
	}
}
