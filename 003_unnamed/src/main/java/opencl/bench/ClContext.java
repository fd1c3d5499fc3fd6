package opencl.bench;

/**
 * The program's OpenCL context.
 */
public class ClContext {

	private static ClContext instance;

	private boolean debug;

	public static synchronized ClContext getInstance() {
		if (instance == null) {
			instance = new ClContext();
		}
		return instance;
	}

	/** Builds the kernels with debug information from now on. */
	public void enableDebug() {
		debug = true;
	}

	public boolean isDebug() {
		return debug;
	}
}
