package unnamed;

/** The trace mark of the running serialization, or null when none is set. */
final class Trace {
	private static String current = "";

	private Trace() {
	}

	static String current() {
		return current;
	}

	static void set(String mark) {
		current = mark;
	}
}
