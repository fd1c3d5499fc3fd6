package unnamed;

/**
 * A definition element of the model (registered with the protocol as 3416), and the defaults shared by the tools;
 * the diagnostics are none until a tool registers them.
 */
public class Defaults extends AudioSettings {

	private static Diagnostics[] diagnostics;

	/** A value of the tools that GameOptions keeps in its options file. */
	public static int savedValue;

	/** The smallest size of a shape, in metres. */
	public static final double MIN_SIZE = 0.01;

	/** The room kept free around a shape, in metres. */
	public static final double CLEARANCE = 0.05;

	/** The step by which a size is edited, in metres. */
	public static final double EDIT_STEP = 0.01;

	private Defaults() {
	}

	public static Diagnostics[] diagnostics() {
		return diagnostics;
	}
}
