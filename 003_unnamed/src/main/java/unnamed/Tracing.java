package unnamed;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Switches the trace output of the log on.
 */
public final class Tracing {

	private static boolean enabled;

	private Tracing() {
	}

	public static void setEnabled(boolean on) {
		enabled = on;
		if (on) {
			Configurator.setRootLevel(Level.TRACE);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
