package unnamed;

/** Switches of the running session: document sharing, and whether the project is locked. */
final class Flags {
	private static boolean shareEnabled;
	private static boolean locked;
	private static String current;

	private Flags() {
	}

	static boolean isShareEnabled() {
		return shareEnabled;
	}

	static boolean isLocked() {
		return locked;
	}

	/** The flag set for the running session, or null. */
	static String current() {
		return current;
	}
}
