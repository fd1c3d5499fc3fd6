package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the export of table columns to a text file.
 */
public class TableExportAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public TableExportAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new ExportFrame().setVisible(true);
	}
}
