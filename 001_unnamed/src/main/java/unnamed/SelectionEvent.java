package unnamed;

import java.util.EventObject;

/** A change of a scene store, with its details by key (the store, the model, ...). */
public class SelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final PropertyMap details;

	public SelectionEvent(Object source, PropertyMap details) {
		super(source);
		this.details = details;
	}

	public Object get(Object key) {
		return details.get(key);
	}
}
