package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A resource of the model whose attributes are read and written by key, and which a schedule's conditions can
 * show or hide.
 */
public class ConditionalResource {

	private final Map<String, Object> attributes = new HashMap<>();
	private final Set<String> marked = new HashSet<>();
	private boolean locked;
	private boolean visible = true;

	public Object get(String key) {
		return attributes.get(key);
	}

	/** Sets the attribute; undoable tells whether the change is one the user can undo. */
	public void put(String key, Object value, boolean undoable) {
		attributes.put(key, value);
	}

	public void setMarked(String key, boolean mark) {
		if (mark)
			marked.add(key);
		else
			marked.remove(key);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setVisible(boolean visible, boolean notify) {
		this.visible = visible;
	}
}
