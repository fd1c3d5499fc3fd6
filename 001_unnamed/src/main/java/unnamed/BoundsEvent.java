package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A change of the position or bounds of what a frame edits: its values by name. */
public class BoundsEvent {

	private final Map<String, Object> values = new HashMap<>();

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
