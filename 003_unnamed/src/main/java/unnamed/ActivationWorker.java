package unnamed;

import javax.swing.SwingWorker;

/**
 * Activates the licence of the licence dialog in the background, then shows its state.
 */
public class ActivationWorker extends SwingWorker<Boolean, Void> {

	private final LicenseDialog dialog;

	public ActivationWorker(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground() {
		dialog.license.getLicenseManager().activateLicense();
		return dialog.license.isActivated();
	}

	@Override
	protected void done() {
		dialog.refresh();
	}
}
