/*
 * Copies the chosen rows of the table in the visible tab to the system clipboard, using that
 * table's own transfer handler.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

/**
 * Copies the rows chosen in the table of the open tab.
 */
public class CopyAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public CopyAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProjectTable table = frame.getController().getVisibleTable(frame.getTabbedPane());
		// When the controller finds no visible table, the action does nothing.
		if (table != null) {
			table.getTransferHandler().exportToClipboard(table, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
		}
	}
}
