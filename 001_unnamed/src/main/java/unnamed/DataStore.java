package unnamed;

/** The state of a shape kept before an edit ({@link AbstractShapeObject#saveState()}), read back to undo it. */
public class DataStore extends PropertyMap {

	private static final long serialVersionUID = 1L;

	public DataStore(PropertyMap state) {
		if (state != null)
			putAll(state);
	}

	/** The mouse event of the edit, and the shape it edits. */
	private UiEvent event;
	private Object target;

	public UiEvent getEvent() {
		return event;
	}

	public Object getTarget() {
		return target;
	}

	public Object read(String key) {
		return get(key);
	}
}
