package unnamed;

/**
 * A change of the model that its views receive: its kind, the item it concerns, whether the views should stay
 * quiet about it, and further values by name.
 */
public class ModelEvent2 extends PropertyMap {

	private static final long serialVersionUID = 1L;

	private final ModelEvent type;
	private final Object source;
	private final boolean silent;

	public ModelEvent2() {
		this(ModelEvent.UNDEFINED, null, false);
	}

	public ModelEvent2(ModelEvent type, Object source, boolean silent) {
		this.type = type;
		this.source = source;
		this.silent = silent;
	}

	public ModelEvent getType() {
		return type;
	}

	public Object getSource() {
		return source;
	}

	/** @return the item of the project the change concerns, or null */
	public Document2 getResource() {
		return source instanceof Document2 ? (Document2) source : null;
	}

	/** @return the scene item the change concerns, or null */
	public AudioSettings getTarget() {
		return source instanceof AudioSettings ? (AudioSettings) source : null;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setProperty(String name, Object value) {
		put(name, value);
	}
}
