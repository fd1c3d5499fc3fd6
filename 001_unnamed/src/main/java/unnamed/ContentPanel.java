package unnamed;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JPanel;

/** The content of the scan import dialog: the dialog fits its size to it when panels come or go. */
public class ContentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public ContentPanel(ScanImportDialog dialog) {
		addContainerListener(new ContainerListener() {
			@Override
			public void componentAdded(ContainerEvent e) {
				dialog.adjustSize();
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				dialog.adjustSize();
			}
		});
	}
}
