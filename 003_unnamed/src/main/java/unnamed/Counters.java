package unnamed;

/** The counts a dialog keeps of its last run. */
public final class Counters {

	private static int[] counts = new int[0];

	private Counters() {
	}

	public static void update(int[] values) {
		counts = values.clone();
	}

	public static int[] get() {
		return counts.clone();
	}
}
