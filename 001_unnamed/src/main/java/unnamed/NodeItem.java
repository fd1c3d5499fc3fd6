package unnamed;

/** An entry of a document tree that its view can show again. */
public interface NodeItem {

	void refresh();
}
