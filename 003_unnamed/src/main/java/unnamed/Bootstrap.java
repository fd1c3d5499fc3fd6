package unnamed;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

/**
 * Prepares Swing for the program's heavyweight 3D canvases: menus and tooltips open above them.
 */
public final class Bootstrap {

	private Bootstrap() {
	}

	public static void run() {
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}
}
