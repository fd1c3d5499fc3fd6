/*
 * A modal dialog around a folder-only chooser. It opens at the import settings' last folder,
 * writes an approved folder back there and then runs the confirm action.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/** Chooses the folder of the import area; what is given to {@link #onConfirm} runs once one is chosen. */
public class FileChooserDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	final JFileChooser chooser = new JFileChooser();
	private Runnable onConfirm = () -> {
	};

	public FileChooserDialog() {
		setModal(true);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (ImportModel.importSettings.path != null)
			chooser.setCurrentDirectory(ImportModel.importSettings.path.toFile());
		chooser.addActionListener(e -> {
			if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
				// Stored before the action runs, so the action reads the new folder.
				ImportModel.importSettings.path = chooser.getSelectedFile().toPath();
				onConfirm.run();
			}
			// Approve and cancel both close the dialog.
			dispose();
		});
		getContentPane().add(chooser, BorderLayout.CENTER);
		pack();
	}

	public void onConfirm(Runnable action) {
		onConfirm = action;
	}
}
