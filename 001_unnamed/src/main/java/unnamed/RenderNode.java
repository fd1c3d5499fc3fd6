package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/** Node of a render tree; holds an event or block node, the root holds none. */
class RenderNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	RenderNode(Resolvable node) {
		super(node);
	}
}
