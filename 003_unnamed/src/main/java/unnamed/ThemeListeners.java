package unnamed;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Hands a change of the look and feel on to the open windows.
 */
public final class ThemeListeners {

	private ThemeListeners() {
	}

	public static void fireThemeChanged(String theme) {
		for (Window window : Window.getWindows()) {
			SwingUtilities.updateComponentTreeUI(window);
		}
	}
}
