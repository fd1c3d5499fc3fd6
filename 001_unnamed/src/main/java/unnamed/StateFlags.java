package unnamed;

/** Flags kept while a live project loads. */
public class StateFlags {

	private static int[] flags;

	public static void update(int[] values) {
		flags = values;
	}
}
