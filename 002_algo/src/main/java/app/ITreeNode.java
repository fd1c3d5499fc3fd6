package app;

/**
 * A node of a tree.
 */
public interface ITreeNode
{
	/** The nodes a search visits from a node */
	enum SearchStyle
	{
		/** its children */
		CHILD_DIRECT,
		/** its parent, then the parent of its parent, up to the root */
		ANCESTOR,
		/** all the nodes below it */
		DESCENDANT
	}

	ITreeNode getParent();
}
