package unnamed;

import javax.swing.tree.TreeNode;

/** A node of the tree shown by a {@link BaseTreeTable}: the root and every branch of it. */
public interface TreeRoot extends TreeNode {
}
