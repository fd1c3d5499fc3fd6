package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JPopupMenu;

/** The popup menus the program's windows show: {@link #dismiss()} closes those still open. */
public class PopupMenus {

	/** Hides every popup menu that a window of the program shows. */
	public void dismiss() {
		for (Window window : Window.getWindows())
			hide(window);
	}

	private static void hide(Component component) {
		if (component instanceof JPopupMenu && component.isVisible())
			component.setVisible(false);
		else if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				hide(child);
	}
}
