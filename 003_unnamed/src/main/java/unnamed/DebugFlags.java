package unnamed;

/**
 * Tells whether the program runs in debug mode.
 */
public final class DebugFlags {

	private DebugFlags() {
	}

	public static boolean isEnabled() {
		return Application.debugEnabled;
	}

	public static boolean isActive() {
		return isEnabled();
	}

	/** Quiet: the log is set to keep back its information messages. */
	public static boolean isQuiet() {
		return !AppLog.logger.isInfoEnabled();
	}
}
