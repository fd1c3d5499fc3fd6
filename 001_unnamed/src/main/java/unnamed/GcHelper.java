package unnamed;

import java.time.Duration;

/** Memory figures, garbage collection and elapsed-time texts. */
public final class GcHelper {
	private static final Runtime RUNTIME = Runtime.getRuntime();

	private GcHelper() {
	}

	public static long getUsedMemory() {
		return RUNTIME.totalMemory() - RUNTIME.freeMemory();
	}

	public static long getTotalMemory() {
		return RUNTIME.totalMemory();
	}

	/** The size in megabytes, one decimal. */
	public static String format(long bytes) {
		return String.format("%.1f", bytes / (1024.0 * 1024.0));
	}

	/** Runs the garbage collector; a full collection also runs the pending finalizers. */
	public static void collect(boolean full) {
		RUNTIME.gc();
		if (full) {
			RUNTIME.runFinalization();
		}
	}

	/** The label followed by the time gone since {@code startMillis}, as h:mm:ss. */
	public static String formatElapsed(String label, long startMillis) {
		Duration d = Duration.ofMillis(System.currentTimeMillis() - startMillis);
		return label + String.format(" %d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
	}
}
