/*
 * Lets the user pick a folder and hands its path, with empty options, to the main window to load
 * as a project.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Loads the project of a folder the user chooses.
 */
public class OpenAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public OpenAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		// Files can't be picked, only folders.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Cancelling or closing the chooser loads nothing.
		if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			frame.loadProjectFile(new Command(chooser.getSelectedFile().getPath(), new PropertyMap()));
		}
	}
}
