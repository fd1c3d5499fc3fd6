package unnamed;

/** The scene node a branch of the render tree shows ({@link NodeSource}); the tree names it by its title. */
public class NodeRenderSource extends NodeSource {

	public NodeRenderSource(Node2 node) {
		super(node);
	}

	@Override
	public String toString() {
		return ((Node2) getNode()).getTitle();
	}
}
