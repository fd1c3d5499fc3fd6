package unnamed;

/** Defaults shared by the tools; the diagnostics are none until a tool registers them. */
public class Defaults {

	private static Diagnostics[] diagnostics;

	private Defaults() {
	}

	public static Diagnostics[] diagnostics() {
		return diagnostics;
	}
}
