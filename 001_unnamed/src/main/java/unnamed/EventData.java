package unnamed;

/** The values an event hands its listeners, by key. */
public class EventData {

	private final PropertyMap values;

	public EventData() {
		this(new PropertyMap());
	}

	public EventData(PropertyMap values) {
		this.values = values;
	}

	public void put(Object key, Object value) {
		values.put(key, value);
	}

	public PropertyMap getProperties() {
		return values;
	}

	public PropertyMap getValues() {
		return values;
	}
}
