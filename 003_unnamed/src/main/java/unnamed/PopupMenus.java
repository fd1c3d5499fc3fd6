package unnamed;

import javax.swing.MenuSelectionManager;

/** The popup menus the program's windows show: {@link #dismiss()} closes those still open. */
public class PopupMenus {

	/** Hides every popup menu that a window of the program shows. */
	public void dismiss() {
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}
}
