package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows the facts about the program and its system that a support request needs.
 */
public class HelpAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public HelpAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(frame, new HelpPanel());
	}
}
