/*
 * Lets the user pick a folder, runs FolderValidator on it and shows the faults it returns in a
 * message dialog, one per line; cancelling the chooser does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Checks a project folder the user chooses and shows the faults found.
 */
public class ValidateAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MainFrame frame;

	public ValidateAction(MainFrame frame, String name, MainFrame owner) {
		super(name);
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		// Restricts the chooser to folders, because the validator is given the chosen directory.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			ErrorCode[] faults = new FolderValidator(chooser.getSelectedFile()).validate();
			// Null entries of the fault array are dropped before joining, and with no faults the
			// dialog shows an empty message.
			JOptionPane.showMessageDialog(frame,
					Arrays.stream(faults).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining("\n")));
		}
	}
}
