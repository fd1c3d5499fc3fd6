package unnamed;

import geometry.Matrix4;

/**
 * An item of the project that the views, dialogs and tables hand on: its name, its properties (its placement
 * under {@link #MATRIX}), whether it is being edited and whether it is locked.
 */
public class Document2 {

	/** The key of the placement matrix in an item's properties. */
	public static final String MATRIX = "matrix";

	private String name;
	private boolean active, locked;
	private final PropertyMap properties = new PropertyMap();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public PropertyMap getProperties() {
		return properties;
	}

	/** @return the placement stored in the given properties, or the identity */
	public Matrix4 getMatrix(PropertyMap properties) {
		Object value = properties != null ? properties.get(MATRIX) : null;
		if (value instanceof Matrix4) return (Matrix4) value;
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		return identity;
	}
}
