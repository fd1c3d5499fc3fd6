package unnamed;

import geometry.Matrix4;
import geometry.Transform;

import org.jogamp.vecmath.Matrix4d;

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

	long getId();

	/** Places the item by the transform applied to the placement of the base properties; @return the new placement */
	Matrix4 applyTransform(Matrix4d transform, PropertyMap base, boolean local, boolean notify, boolean end);

	/** Places the item by the transform, relative to the placement of the base properties. */
	default Matrix4 applyRelativeTransform(Transform transform, PropertyMap base, boolean local, boolean notify) {
		return applyTransform(transform, base, local, notify, true);
	}

	/** @return the item's placement */
	default Matrix4 getMatrix() {
		return getMatrix(getProperties());
	}

	/** The key of the flag of an item that its schedule places at one instant. */
	String MILESTONE = "milestone";

	default Object getProperty(String key) {
		return getProperties().get(key);
	}

	/** Sets the item's property; the views show it at their next refresh, told or not. */
	default void setProperty(String key, Object value, boolean notify) {
		getProperties().put(key, value);
	}

	/** @return whether the schedule places the item at one instant */
	default boolean isMilestone() {
		return Boolean.TRUE.equals(getProperty(MILESTONE));
	}
}
