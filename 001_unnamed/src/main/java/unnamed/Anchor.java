package unnamed;

/** A place of a tool in the scene, fixed to an item. */
public class Anchor {

	private final SceneItem node;

	public Anchor(SceneItem node) {
		this.node = node;
	}

	public SceneItem getNode() {
		return node;
	}
}
