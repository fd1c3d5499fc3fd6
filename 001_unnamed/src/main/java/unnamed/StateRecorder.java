package unnamed;

/** Holds the state the item editors record while they fill their tables. */
final class StateRecorder {
	private static int[] state;

	private StateRecorder() {
	}

	static void record(int[] values) {
		state = values;
	}
}
