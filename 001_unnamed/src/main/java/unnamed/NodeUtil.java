package unnamed;

/** What the scene-description nodes do alike to the items they make. */
public final class NodeUtil {

	private NodeUtil() {
	}

	/** Gives the item the node's attributes as properties; those the item has already set stay. */
	public static void applyAttributes(AudioSettings item, PropertyMap attributes) {
		if (attributes != null) {
			attributes.forEach(item.getProperties()::putIfAbsent);
		}
	}
}
