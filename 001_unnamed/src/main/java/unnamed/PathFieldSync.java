package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Checks the scan import dialog's input again whenever the path field changes. */
public class PathFieldSync implements DocumentListener {

	private final ScanImportDialog dialog;

	public PathFieldSync(ScanImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		dialog.validateInput();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		dialog.validateInput();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		dialog.validateInput();
	}
}
