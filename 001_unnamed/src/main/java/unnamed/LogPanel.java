/*
 * A dialog with a read-only, scrolling text area of 20 rows by 60 columns, sized and centred on
 * its owner when built.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Window with the log of a run. */
class LogPanel extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JTextArea text = new JTextArea(20, 60);

	LogPanel(Frame owner) {
		super(owner);
		text.setEditable(false);
		add(new JScrollPane(text));
		pack();
		setLocationRelativeTo(owner);
	}

	void clear() {
		text.setText("");
	}

	void append(String line) {
		// Adds no line break, so the caller ends each line itself.
		text.append(line);
	}
}
