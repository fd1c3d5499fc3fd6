package unnamed;

/** The scene node a branch of the render tree shows; the tree names it by its title. */
public class NodeRenderSource {

	private final Node2 node;

	public NodeRenderSource(Node2 node) {
		this.node = node;
	}

	public Node2 getNode() {
		return node;
	}

	@Override
	public String toString() {
		return node.getTitle();
	}
}
