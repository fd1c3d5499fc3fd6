package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

/** A branch of a render tree: holds the nodes (and branches) that a tree table shows under it. */
public class Renderer extends DefaultMutableTreeNode implements TreeRoot {

	private static final long serialVersionUID = 1L;
}
