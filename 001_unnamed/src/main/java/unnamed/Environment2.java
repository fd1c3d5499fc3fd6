package unnamed;

/** The program's environment: home folder and the configuration it was started with. */
final class Environment2 {
	private static String current;
	private static String home;

	private Environment2() {
	}

	/** The configuration given at start, or null. */
	static String current() {
		return current;
	}

	/** The home folder set for the run, or null: the diagnostics then log only what they were given. */
	static String getHome() {
		return home;
	}
}
