package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Shows the description of the project dialog's project when its icon is clicked.
 */
public class ProjectInfoMouseListener extends MouseAdapter {

	private final ProjectDialog dialog;

	public ProjectInfoMouseListener(ProjectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (dialog.getProject() != null) {
			JOptionPane.showMessageDialog(dialog, ProjectInfoText.describe(dialog.getProject()));
		}
	}
}
