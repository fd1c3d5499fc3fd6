package unnamed;

/** An item of the scene with bounds of its own, placed in the world by its frame. */
public interface BoxedItem extends SceneItem {

	/** @return the bounds, in the item's own coordinates */
	BoundingBox getBounds();

	ConfigKey getPlacement();
}
