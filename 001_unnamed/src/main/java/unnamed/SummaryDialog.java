/*
 * Shows a short HTML message above a scrolling, read-only log, with one button at the bottom that
 * closes the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/** Shows the summary of a piece of work: a message (HTML) and its log below it. */
public class SummaryDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public SummaryDialog(Window owner, String title, String message, String log) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// showing.
		super(owner, title, ModalityType.APPLICATION_MODAL);
		JEditorPane text = new JEditorPane("text/html", message);
		text.setEditable(false);
		getContentPane().add(text, BorderLayout.NORTH);
		JTextArea logArea = new JTextArea(log);
		logArea.setEditable(false);
		JScrollPane scroll = new JScrollPane(logArea);
		// Sets the log's size for pack(), so a long log scrolls inside this area instead of making
		// the dialog grow.
		scroll.setPreferredSize(new Dimension(500, 250));
		getContentPane().add(scroll, BorderLayout.CENTER);
		// The button takes the look and feel's own OK label.
		JButton close = new JButton(UIManager.getString("OptionPane.okButtonText"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Must come after every part has been added, since it sizes the dialog to their preferred
		// sizes.
		pack();
	}
}
