package unnamed;

/** A change of the program's views, of the given kind, with its value: the items it is about. */
public class SelectionChange {

	private final ChangeKind kind;
	private final Object value;

	public SelectionChange(ChangeKind kind, Object value) {
		this.kind = kind;
		this.value = value;
	}

	public ChangeKind getKind() {
		return kind;
	}

	public Object getValue() {
		return value;
	}

	/** @return the project item the change is about: the value, or the first item of a collection; else null */
	public AudioSettings getSettings() {
		if (value instanceof Iterable)
			for (Object element : (Iterable<?>) value)
				if (element instanceof AudioSettings)
					return (AudioSettings) element;
		return value instanceof AudioSettings ? (AudioSettings) value : null;
	}
}
