/*
 * A Swing action that, when fired, asks the frame's controller for the table shown in the tabbed
 * pane and clears that table's source.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes the items of the table of the open tab.
 */
public class ClearAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public ClearAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProjectTable table = frame.getController().getVisibleTable(frame.getTabbedPane());
		// With no table visible, nothing is cleared.
		if (table != null) {
			frame.getController().clear(table.getSource());
		}
	}
}
