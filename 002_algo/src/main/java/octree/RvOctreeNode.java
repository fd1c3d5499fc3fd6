package octree;

import java.util.function.Predicate;

import util.gen.RvBoundingBox;

/**
 * A cubic cell of an octree, with up to 8 children (one per octant).
 */
public class RvOctreeNode
{
	private static long s_nextId = 0;

	protected final RvOctreeNode m_parent;
	protected final RvBoundingBox m_bb;
	protected final int m_depth;
	protected final long m_id;
	protected RvOctreeNode[] m_children;

	public RvOctreeNode(RvOctreeNode parent, RvBoundingBox bb, int depth)
	{
		m_parent = parent;
		m_bb = bb;
		m_depth = depth;
		synchronized (RvOctreeNode.class)
		{
			m_id = s_nextId++;
		}
	}

	public int getDepth()
	{
		return m_depth;
	}

	public long getNodeIntegerGlobalId()
	{
		return m_id;
	}

	public RvOctreeNode getParent()
	{
		return m_parent;
	}

	public RvBoundingBox getBoundingBox()
	{
		return m_bb;
	}

	public boolean isLeaf()
	{
		if (m_children != null)
			for (RvOctreeNode c : m_children)
				if (c != null)
					return false;
		return true;
	}

	/**
	 * Visits this node then, while visitor returns true for a node, its descendants (depth first)
	 */
	public void walkDescendants(Predicate<RvOctreeNode> visitor)
	{
		if (!visitor.test(this) || m_children == null)
			return;
		for (RvOctreeNode c : m_children)
			if (c != null)
				c.walkDescendants(visitor);
	}
}
