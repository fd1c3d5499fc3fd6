package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/** A branch of a render tree: holds the nodes (and branches) that a tree table shows under it. */
public class Renderer extends DefaultMutableTreeNode implements TreeRoot {

	private static final long serialVersionUID = 1L;

	public Renderer() {
	}

	public Renderer(Object userObject) {
		super(userObject);
	}

	/** Readies the tree for showing: the nodes without children become its leaves. */
	public void prepare() {
		java.util.Enumeration<javax.swing.tree.TreeNode> nodes = depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			node.setAllowsChildren(node.getChildCount() > 0);
		}
	}
}
