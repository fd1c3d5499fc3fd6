package unnamed;

/** Reads the memory state of the program. */
public class StateCheck {

	/** Fills the array with the memory of the program in MB: the most it may take, taken, free and used. */
	public static void check(int[] state) {
		Runtime runtime = Runtime.getRuntime();
		long mb = 1024 * 1024;
		long[] values = { runtime.maxMemory(), runtime.totalMemory(), runtime.freeMemory(),
				runtime.totalMemory() - runtime.freeMemory() };
		for (int i = 0; i < state.length && i < values.length; i++)
			state[i] = (int) (values[i] / mb);
	}
}
