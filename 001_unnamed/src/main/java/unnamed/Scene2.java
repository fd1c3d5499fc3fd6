package unnamed;

import java.util.HashMap;

/** Named properties of a model, node or document. */
public class Scene2 extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/** The key of the view that shows the model. */
	public static final String VIEW = "view";

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/** @return whether properties were given: the map is not empty */
	public boolean isChanged() {
		return !isEmpty();
	}

	public Object getValue(String key) {
		return get(key);
	}

	/** @return the view that shows the model, or null */
	public Project getView() {
		return (Project) get(VIEW);
	}
}
