package unnamed;

import java.util.Map;

/**
 * A file was chosen in a view; its properties say what to do with it.
 */
public class FileSelectedEvent extends ViewEvent {

	private static final long serialVersionUID = 1L;

	private final Map<Object, Object> properties;

	public FileSelectedEvent(Object source, Map<Object, Object> properties) {
		super(source);
		this.properties = properties;
	}

	public Map<Object, Object> getProperties() {
		return properties;
	}
}
