package unnamed;

/**
 * A definition element of the model (registered with the protocol as 3416), and the defaults shared by the tools;
 * the diagnostics are none until a tool registers them.
 */
public class Defaults extends AudioSettings {

	private static Diagnostics[] diagnostics;

	/** A value of the tools that GameOptions keeps in its options file. */
	public static int savedValue;

	private Defaults() {
	}

	public static Diagnostics[] diagnostics() {
		return diagnostics;
	}
}
