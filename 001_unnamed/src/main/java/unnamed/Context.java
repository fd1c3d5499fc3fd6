package unnamed;

/**
 * The edit that a tool of the 3D view is doing: the tool mode, the shape and the selection it began with and the
 * values it collects. One at a time; {@link #reset()} ends it.
 */
public class Context {

	private static final Context INSTANCE = new Context();

	private PropertyMap parameters;

	public static Context instance() {
		return INSTANCE;
	}

	/** @return the context while an edit is going on, else null */
	public static Context current() {
		return INSTANCE.parameters != null ? INSTANCE : null;
	}

	/** Begins an edit of the given shape by the tool in the given mode. */
	public void begin(Object mode, Object target, Object shape, Object selection) {
		parameters = new PropertyMap();
		parameters.put("mode", mode);
		parameters.put("target", target);
		parameters.put("shape", shape);
		parameters.put("selection", selection);
	}

	/** @return the values collected by the edit, or null when none is going on */
	public PropertyMap getParameters() {
		return parameters;
	}

	/** Ends the edit going on, if any. */
	public void reset() {
		parameters = null;
	}

	/** @return the result the edit came to, or null */
	public Object getResult() {
		return parameters != null ? parameters.get("result") : null;
	}
}
