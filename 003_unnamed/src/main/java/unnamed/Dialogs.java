package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Opens the licence dialogs.
 */
public final class Dialogs {

	private Dialogs() {
	}

	/**
	 * Shows the licence dialog for the context's licence.
	 */
	public static void prompt(Window owner, AppContext context) {
		new LicenseDialog(owner, context).setVisible(true);
	}

	public static void show(Component owner, AppContext context) {
		prompt(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner), context);
	}

	/**
	 * Asks for the edition of the licence in use.
	 */
	public static void showDialog(JDialog owner) {
		LicenceSettings licence = AppContext.current().getSettings();
		ModeDialog chooser = new ModeDialog(owner, licence.getEdition());
		chooser.setVisible(true);
		if (chooser.getResult() == 0) {
			licence.setEdition(chooser.getMode());
		}
	}
}
