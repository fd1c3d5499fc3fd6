package unnamed;

import java.util.HashMap;

/** Named properties of a model, node or document. */
public class Scene2 extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public Object getValue(String key) {
		return get(key);
	}
}
