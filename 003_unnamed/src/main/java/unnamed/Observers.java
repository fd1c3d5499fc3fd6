package unnamed;

import java.awt.Window;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Hands a change of the program's language on to its components.
 */
public final class Observers {

	private static final List<Consumer<Locale>> listeners = new CopyOnWriteArrayList<>();

	private Observers() {
	}

	/** Adds a listener that a change of language is handed to. */
	public static void register(Consumer<Locale> listener) {
		listeners.add(listener);
	}

	/** Makes the locale the one that new components take and hands it to the listeners. */
	public static void fireLocaleChanged(Locale locale) {
		notifyLocaleChanged(locale);
		listeners.forEach(listener -> listener.accept(locale));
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

	private static final Map<String, Observable> observables = new ConcurrentHashMap<>();

	/** Adds an observer of the settings named by the key (the unit of a kind of quantity). */
	@SuppressWarnings("deprecation")
	public static void addObserver(Observer observer, String key) {
		observables.computeIfAbsent(key, k -> new Observable()).addObserver(observer);
	}
}
