package unnamed;

/** An entry of a document tree that its view can show again. */
public interface NodeItem {

	void refresh();

	/** Puts the node under this entry, and shows the entry again if asked to. */
	void addChild(Object node, boolean refresh);
}
