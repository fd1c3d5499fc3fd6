/*
 * Shows an item editor's help text in an information dialog; each constructor takes one of three
 * owner kinds and keeps it as the dialog's parent, along with a supplier of its text.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JOptionPane;

/** The help button of an item editor: shows the editor's help text. */
class ActionHandler implements ActionListener {
	private final Component owner;
	private final Supplier<String> help;
	private final String title;

	ActionHandler(GroupFrame owner, String title) {
		this.owner = owner;
		this.help = owner::describeText;
		this.title = title;
	}

	ActionHandler(ProjectContext owner, String title) {
		this.owner = owner;
		this.help = owner::buildMessage;
		this.title = title;
	}

	ActionHandler(EventFrame owner, String title) {
		this.owner = owner;
		this.help = owner::buildMessage;
		this.title = title;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The supplier is called on each click, so the dialog shows the owner's text as it stands
		// then, not as it was at construction.
		JOptionPane.showMessageDialog(owner, help.get(), title, JOptionPane.INFORMATION_MESSAGE);
	}
}
