package unnamed;

/** The program's environment: home folder and the configuration it was started with. */
final class Environment2 {
	private static String current;

	private Environment2() {
	}

	/** The configuration given at start, or null. */
	static String current() {
		return current;
	}

	static String getHome() {
		return System.getProperty("user.dir");
	}
}
