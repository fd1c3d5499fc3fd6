package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/** Checks the scan import dialog's input when a field is left: the run button is enabled only while it is valid. */
public class PathVerifier extends InputVerifier {

	private final ScanImportDialog dialog;

	public PathVerifier(ScanImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean verify(JComponent input) {
		dialog.validateInput();
		return true;
	}
}
