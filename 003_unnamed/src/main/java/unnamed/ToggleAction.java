/*
 * Action that shows the main frame's summary of its open tab in a message dialog each time it
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows what the open tab holds.
 */
public class ToggleAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public ToggleAction(MainFrame frame, String name) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The frame is the dialog's parent, so the message appears over the main window.
		JOptionPane.showMessageDialog(frame, frame.buildTabSummary());
	}
}
