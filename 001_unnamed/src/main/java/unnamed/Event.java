package unnamed;

/** An event of a view (such as a click on an image), described by its properties. */
public class Event {

	private final PropertyMap properties;

	public Event(PropertyMap properties) {
		this.properties = properties;
	}

	public PropertyMap getProperties() {
		return properties;
	}
}
