package unnamed;

import java.awt.Window;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Hands a change of the program's language on to its components.
 */
public final class Observers {

	private Observers() {
	}

	/**
	 * Makes the locale the one that new components take.
	 */
	public static void notifyLocaleChanged(Locale locale) {
		JComponent.setDefaultLocale(locale);
	}

	/**
	 * Gives the open windows the locale and lays them out again.
	 */
	public static void applyLocale(Locale locale) {
		for (Window window : Window.getWindows()) {
			window.setLocale(locale);
			SwingUtilities.updateComponentTreeUI(window);
		}
	}
}
