package unnamed;

/**
 * A node of a scene description: its type name, the accessory it hangs on (the host of the item it makes) and the
 * project item that it makes.
 */
public abstract class BaseNode {

	protected final String type;
	protected final Accessory host;

	protected BaseNode(String type, Accessory host) {
		this.type = type;
		this.host = host;
	}

	/** @return the project item this node stands for */
	protected abstract AudioSettings createModel(boolean strict, Application bus, App app, boolean full, boolean extra);
}
