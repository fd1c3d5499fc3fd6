/*
 * A Swing action whose firing opens the import dialog on the frame's project.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the import of files into the project.
 */
public class ImportAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public ImportAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reads the project at each firing, so it follows the frame's current project.
		ImportDialog.open(frame.getProject());
	}
}
