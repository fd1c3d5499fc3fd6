package unnamed;

/** Process-wide switches shared by the scanning tools and the item list dialog. */
class FlagStore {
	private static int[] flags;
	private static boolean enabled;

	static void setFlags(int[] values) {
		flags = values;
	}

	static void reset(int[] values) {
		flags = values;
		enabled = false;
	}

	static boolean isEnabled() {
		return enabled;
	}

	static void setEnabled(boolean value) {
		enabled = value;
	}

	static boolean isActive() {
		return !enabled;
	}
}
