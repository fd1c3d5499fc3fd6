package unnamed;

import geometry.Transform;

/** Places the layers and groups of the scene as a schedule's activities move them. */
public final class TransformApplier {

	private TransformApplier() {
	}

	public static void applyToLayer(Layer layer, Transform transform, boolean notify) {
		place(layer, transform, notify);
	}

	public static void applyToGroup(Group group, Transform transform, boolean notify) {
		place(group, transform, notify);
	}

	/** Gives the item the transform as its placement, keeping its other properties. */
	private static void place(ChangeEvent2 item, Transform transform, boolean notify) {
		PropertyMap base = new PropertyMap();
		base.putAll(item.getProperties());
		base.remove(Document2.MATRIX);
		item.applyTransform(transform, base, true, notify, true);
	}
}
