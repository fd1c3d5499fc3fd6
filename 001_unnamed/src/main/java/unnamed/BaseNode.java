package unnamed;

/**
 * A node of a scene description: its type name, the accessory it hangs on (the host of the item it makes), its
 * name, placement, attributes and options, and the project item that it makes.
 */
public abstract class BaseNode {

	protected final String type;
	protected final Accessory host;
	/** The node's name, its placement, its attributes (given to the item it makes) and its options. */
	protected String name;
	protected geometry.Transform transform = new geometry.Transform();
	protected PropertyMap attributes = new PropertyMap();
	protected PropertyMap options = new PropertyMap();

	protected BaseNode(String type) {
		this(type, null);
	}

	protected BaseNode(String type, Accessory host) {
		this.type = type;
		this.host = host;
	}

	/** @return the project item this node stands for */
	protected abstract AudioSettings createModel(boolean strict, Application bus, App app, boolean full, boolean extra);
}
