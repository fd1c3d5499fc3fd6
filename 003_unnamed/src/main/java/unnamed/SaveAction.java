/*
 * Asks the user for a target file with a save dialog and hands its path to the frame's controller
 * to save. A save failure comes back as an unchecked I/O exception and is shown to the user as an
 * error dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.UncheckedIOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the loaded project to a file the user chooses.
 */
public class SaveAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public SaveAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		// Cancelling or closing the dialog saves nothing.
		if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
			try {
				frame.getController().save(chooser.getSelectedFile().toPath());
			} catch (UncheckedIOException ex) {
				// The message is the text of the wrapped I/O exception, not of its unchecked
				// wrapper.
				JOptionPane.showMessageDialog(frame, ex.getCause().toString(), null, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
