package unnamed;

/** Process-wide control switches read by the file tools and shapes. */
class ControlFlags {
	private static int[] flags = { 1, 0 };

	static int mode() {
		return flags.length > 0 ? flags[0] : 0;
	}

	static int state() {
		return flags.length > 1 ? flags[1] : 0;
	}

	static int primary() {
		return mode();
	}

	static int secondary() {
		return state();
	}

	static void setFlags(int[] values) {
		flags = values;
	}
}
