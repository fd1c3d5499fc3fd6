/*
 * Turns trace logging on by setting the log4j root level to TRACE, and remembers the earlier level
 * so that switching tracing off restores it.
 */
package unnamed;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Switches the trace output of the log on.
 */
public final class Tracing {

	private static boolean enabled;

	private static Level previousLevel;

	private Tracing() {
	}

	public static void setEnabled(boolean on) {
		boolean wasEnabled = enabled;
		// The old level is saved only on the change from off to on, so a second setEnabled(true)
		// keeps the level from before tracing rather than TRACE.
		if (on && !wasEnabled) {
			previousLevel = LogManager.getRootLogger().getLevel();
		}
		enabled = on;
		if (on) {
			Configurator.setRootLevel(Level.TRACE);
		} else if (wasEnabled) {
			Configurator.setRootLevel(previousLevel);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
