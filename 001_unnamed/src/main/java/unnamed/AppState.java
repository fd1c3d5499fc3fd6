package unnamed;

import java.util.Arrays;

/** The state the program registered for its running job, if any. */
final class AppState {
	private static int[] state;

	private AppState() {
	}

	static void register(int[] values) {
		state = values;
	}

	static int[] current() {
		return state;
	}

	static String getName() {
		return state == null ? null : Arrays.toString(state);
	}
}
