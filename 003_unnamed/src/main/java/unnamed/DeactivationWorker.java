package unnamed;

import javax.swing.SwingWorker;

/**
 * Deactivates the licence of the licence dialog in the background, then shows its state.
 */
public class DeactivationWorker extends SwingWorker<Boolean, Void> {

	private final LicenseDialog dialog;

	public DeactivationWorker(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground() {
		return dialog.license.deactivate();
	}

	@Override
	protected void done() {
		dialog.refresh();
	}
}
