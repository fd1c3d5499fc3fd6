package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Runs the export of the project (001 {@link ExportAction}): the images that a list file names, found in its folder,
 * go into the project's batch.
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
		ExportAction export = new ExportAction(frame.getProject().getProject());
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			export.setPath(chooser.getSelectedFile().toPath());
			export.copyFiles();
		}
	}
}
