package unnamed;

import geometry.Matrix4;

/**
 * An item of the project that changed and is handed to the views (its members stand in {@link Document2}).
 */
public interface ChangeEvent2 {

	String getName();

	/** Marks the item as the one being edited. */
	void setActive(boolean active);

	boolean isLocked();

	PropertyMap getProperties();

	/** @return the item's placement as the given properties give it */
	Matrix4 getMatrix(PropertyMap properties);
}
