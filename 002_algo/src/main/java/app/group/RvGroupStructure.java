/*
 * Keeps the root node of a project's group tree, finds nodes by group id or by name with a
 * depth-first search, and sends item and group events to its listeners. Nodes link themselves to
 * their parent when built, so addNode both creates and attaches. An exception from one listener is
 * logged and the remaining listeners are still told.
 */
package app.group;

import app.deitem.RvDEItem;
import app.deitem.RvDEItemEvent;
import app.deitem.RvDEItemGroup;
import app.deitem.RvDEItemListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.logging.Rvlog;

/**
 * The tree of the groups of a project, and the listeners told of its changes.
 */
public class RvGroupStructure
{
	private final RvGroupStructureNode m_root;
	private final List<RvDEItemListener> m_listeners = new CopyOnWriteArrayList<>();

	public RvGroupStructure(RvDEItemGroup rootGroup)
	{
		// The root node has no parent; its constructor also records itself on rootGroup.
		m_root = new RvGroupStructureNode(this, rootGroup, null);
	}

	public RvGroupStructureNode getRoot()
	{
		return m_root;
	}

	/** Node of a group of this structure that has none yet */
	public RvGroupStructureNode addNode(RvDEItemGroup group, RvGroupStructureNode parent)
	{
		return new RvGroupStructureNode(this, group, parent);
	}

	public RvGroupStructureNode getGroupNodeById(long id)
	{
		return find(m_root, n -> n.getItemGroup().id() == id, true);
	}

	/**
	 * @param bOnlyDirectChildren look only under the root
	 */
	public RvGroupStructureNode getFirstGroupNodeByName(String name, boolean bOnlyDirectChildren)
	{
		// The root itself is skipped, so a root whose group bears name is never returned; with
		// bOnlyDirectChildren only the root's own children are tested.
		return find(m_root, n -> n != m_root && name.equals(n.getItemGroup().name()), !bOnlyDirectChildren);
	}

	private static RvGroupStructureNode find(RvGroupStructureNode node, java.util.function.Predicate<RvGroupStructureNode> p, boolean bRecursive)
	{
		if (p.test(node))
			return node;
		for (RvGroupStructureNode c : node.getChildren())
		{
			// Without recursion each direct child is tested but not searched below, and the first
			// match in child order wins.
			RvGroupStructureNode f = bRecursive ? find(c, p, true) : (p.test(c) ? c : null);
			if (f != null)
				return f;
		}
		return null;
	}

	public void addListener(RvDEItemListener listener)
	{
		// A listener added twice is stored once, so it is told once per event.
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeListener(RvDEItemListener listener)
	{
		m_listeners.remove(listener);
	}

	public void fireEvent(RvDEItemEvent.Type type, RvGroupStructureNode node, boolean bRecursive)
	{
		fireEvent(type, node, bRecursive, null);
	}

	/** Tells the listeners that item (or the group of node) changed */
	public void fireEvent(RvDEItemEvent.Type type, RvGroupStructureNode node, boolean bRecursive, RvDEItem item)
	{
		RvDEItemEvent e = new RvDEItemEvent(type, node, item);
		for (RvDEItemListener l : m_listeners)
		{
			try
			{
				l.onEventItem(e);
			}
			catch (RuntimeException ex)
			{
				Rvlog.logger.error(Rvlog.toString(ex));
			}
		}
	}
}
