package unnamed;

import java.awt.GraphicsEnvironment;
import java.util.Locale;

/** What the program runs on. */
public final class Environment {

	private Environment() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}

	/** True when there is no display, keyboard or mouse. */
	public static boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	}
}
