/*
 * Immutable record of one change, built by the group structure's fireEvent and passed as is to
 * each listener.
 */
package app.deitem;

import app.group.RvGroupStructureNode;

/**
 * A change of an item or a group of a project.
 */
public class RvDEItemEvent
{
	public enum Type
	{
		ITEM_ADDED,
		ITEM_DELETED,
		GROUP_MODIFIED,
		STRUCTURE_MODIFIED,
		RECALCULATE_SHAPE
	}

	private final Type m_type;
	private final RvGroupStructureNode m_node;
	/**
	 * Null when a group rather than an item changed, as the three-argument fireEvent sends it.
	 */
	private final RvDEItem m_item;

	public RvDEItemEvent(Type type, RvGroupStructureNode node, RvDEItem item)
	{
		m_type = type;
		m_node = node;
		m_item = item;
	}

	public Type type()
	{
		return m_type;
	}

	public RvGroupStructureNode node()
	{
		return m_node;
	}

	public RvDEItem item()
	{
		return m_item;
	}
}
