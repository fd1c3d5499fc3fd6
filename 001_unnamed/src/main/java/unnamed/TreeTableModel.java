/*
 * Adapts a tree of nodes to a SwingX tree table. Child lookups go straight to the TreeNode
 * methods. Each column's cell is Evaluator.evaluate of that column's name path against the node's
 * user object, or against the node itself when it is no DefaultMutableTreeNode. Headers come from
 * titles. findNode searches the tree depth first for a node by identity.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Tree table over a render tree: one column per value path, read from the object each node holds
 * (see {@link Evaluator}).
 */
public class TreeTableModel extends AbstractTreeTableModel {

	/**
	 * Names set the column count and the path each column evaluates; titles serve only as headers.
	 */
	private final List<String> names;
	private final List<String> titles;

	public TreeTableModel(Renderer root, String[] names) {
		// The same array serves as names and titles, so the headers show the paths.
		this(root, Arrays.asList(names), Arrays.asList(names));
	}

	public TreeTableModel(Renderer root, List<String> names, List<String> titles) {
		super(root);
		this.names = names;
		this.titles = titles;
	}

	public String[] getColumnNames() {
		return names.toArray(new String[0]);
	}

	/**
	 * The branch, under {@code from} (the root when null), that holds the item, or null.
	 */
	public TreeRoot findNode(Object item, TreeRoot from) {
		// The enumeration is post-order: children come before their parents. The start node is
		// cast to DefaultMutableTreeNode.
		java.util.Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) (from != null ? from : getRoot())).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			TreeNode node = nodes.nextElement();
			// Matches by identity on the node or its user object; the first hit in post-order
			// wins, so a deeper match beats its ancestor.
			if (node instanceof TreeRoot && (node == item || ((DefaultMutableTreeNode) node).getUserObject() == item))
				return (TreeRoot) node;
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		return names.size();
	}

	@Override
	public String getColumnName(int column) {
		// When titles is shorter than names, the path name itself is the header.
		return column < titles.size() ? titles.get(column) : names.get(column);
	}

	@Override
	public Object getValueAt(Object node, int column) {
		Object item = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
		// A node without a user object shows null in every column and is never evaluated.
		return item == null ? null : Evaluator.evaluate(names.get(column), item);
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}
}
