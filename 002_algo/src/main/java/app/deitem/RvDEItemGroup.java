package app.deitem;

import app.de.RvDEElement;
import app.group.RvGroupStructureNode;
import app.project.RvProject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import properties.IProperty;
import properties.IRvPropertyProvider;

import util.gen.RvBoundingBox;

/**
 * A group of a project: items and sub-groups. System groups (recycle bin, imported files...)
 * have a system id; the default group receives the items by default.
 */
public class RvDEItemGroup extends RvDEElement implements IRvPropertyProvider
{
	private static final AtomicLong s_nextId = new AtomicLong(1);

	private final long m_id = s_nextId.getAndIncrement();
	private final int m_systemGroupId;
	private boolean m_bDefaultGroup;
	private final List<RvDEItem> m_items = new CopyOnWriteArrayList<>();
	private final List<RvDEItemGroup> m_children = new CopyOnWriteArrayList<>();
	private RvGroupStructureNode m_gsNode;
	/** Colour the items of the group are drawn with, null for their own */
	private java.awt.Color m_color;

	public RvDEItemGroup(RvProject project, String name, int systemGroupId)
	{
		m_project = project;
		m_name = name;
		m_systemGroupId = systemGroupId;
	}

	public void setColor(java.awt.Color color)
	{
		m_color = color;
	}

	public long id()
	{
		return m_id;
	}

	/** Names of the groups from below the root down to this one, separated by '/' */
	public String path()
	{
		return getParent() == null ? "" : (getParent().getParent() == null ? "" : getParent().path() + "/") + m_name;
	}

	public int getSystemGroupId()
	{
		return m_systemGroupId;
	}

	public boolean isSystemGroup()
	{
		return m_systemGroupId != 0;
	}

	public boolean isDefaultGroup()
	{
		return m_bDefaultGroup;
	}

	public void setDefaultGroup(boolean bDefault)
	{
		m_bDefaultGroup = bDefault;
	}

	/** Whether the group can be deleted (system and default groups cannot) */
	public boolean enableDelete()
	{
		return !isSystemGroup() && !m_bDefaultGroup;
	}

	/** Transient groups are shown but not part of the project */
	public Object relatedTransientData()
	{
		return null;
	}

	public RvGroupStructureNode getGroupStructureNode()
	{
		return m_gsNode;
	}

	public void setGroupStructureNode(RvGroupStructureNode node)
	{
		m_gsNode = node;
	}

	public void addItem(RvDEItem item)
	{
		if (item.getParent() != null)
			item.getParent().removeItem(item);
		item.setParentGroup(this);
		m_items.add(item);
	}

	public void removeItem(RvDEItem item)
	{
		if (m_items.remove(item))
			item.setParentGroup(null);
	}

	public void addGroup(RvDEItemGroup group)
	{
		if (group.getParent() != null)
			group.getParent().m_children.remove(group);
		group.setParentGroup(this);
		m_children.add(group);
	}

	public void removeGroup(RvDEItemGroup group)
	{
		if (m_children.remove(group))
			group.setParentGroup(null);
	}

	public List<RvDEItem> items()
	{
		return m_items;
	}

	/** A copy of the list of the items, safe to use while items are moved */
	public List<RvDEItem> safeItemList()
	{
		return new ArrayList<>(m_items);
	}

	public boolean hasRelatedItems()
	{
		return !m_items.isEmpty();
	}

	public int nbChildren()
	{
		return m_children.size();
	}

	public boolean hasChildren()
	{
		return !m_children.isEmpty();
	}

	public RvDEItemGroup getChild(int i)
	{
		return m_children.get(i);
	}

	public void forAllChildren(Consumer<RvDEItemGroup> whatToDo)
	{
		m_children.forEach(whatToDo);
	}

	/** Calls whatToDo on the items of this group and of all its sub-groups */
	public void forAllItemsRecursive(Consumer<RvDEItem> whatToDo)
	{
		m_items.forEach(whatToDo);
		for (RvDEItemGroup g : m_children)
			g.forAllItemsRecursive(whatToDo);
	}

	/** Box of the items of the group and its sub-groups */
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = new RvBoundingBox();
		forAllItemsRecursive(item -> bb.add(item.getBoundingBox()));
		return bb;
	}

	public Object getValue(IProperty prop)
	{
		return null;
	}

	public IProperty.EditableState isPropertyEditable(IProperty prop, Object context)
	{
		return isLocked() || isSystemGroup() ? IProperty.EditableState.READ_ONLY : IProperty.EditableState.ENABLED;
	}

	public boolean setValue(IProperty prop, Object value, boolean bInformWorld)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
