package unnamed;

/** Drawing helpers of the views; {@link #mode()} is the drawing mode, non-zero for the normal one. */
public class Painter {

	private static int mode = 1;

	private Painter() {
	}

	public static int mode() {
		return mode;
	}

	public static int flag() {
		return mode;
	}
}
