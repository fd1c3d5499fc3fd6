package app.de;

import app.deitem.RvDEItem;
import app.deitem.RvDEItemGroup;
import app.deitem.RvElementStatusFlag;
import app.group.RvGroupStructure;
import app.group.RvGroupStructureNode;
import app.project.RvProject;
import app.project.RvProjectManager;

import java.util.Date;

import util.RvSystemDef;

/**
 * The data of a project: its groups, the default group (new items go there), the active group
 * chosen by the user, the recycle bin, and the tree of the groups shown in the views.
 */
public class RvDE
{
	private final RvProject m_project;
	private final RvDEItemGroup m_root;
	private final RvDEItemGroup m_defaultGroup;
	private final RvGroupStructure m_groupStructure;
	private RvDEItemGroup m_activeGroup;

	public RvDE(RvProject project)
	{
		m_project = project;
		m_root = new RvDEItemGroup(project, project != null ? project.getName() : "", 0);
		m_root.setLocked(true);
		m_groupStructure = new RvGroupStructure(m_root);
		m_defaultGroup = addGroup("DEFAULT", 0, m_root);
		m_defaultGroup.setDefaultGroup(true);
		addGroup("RECYCLE BIN", RvSystemDef.SystemGroup.RecycleBin.id(), m_root);
		m_activeGroup = m_defaultGroup;
	}

	private RvDEItemGroup addGroup(String name, int systemId, RvDEItemGroup parent)
	{
		RvDEItemGroup g = new RvDEItemGroup(m_project, name, systemId);
		parent.addGroup(g);
		m_groupStructure.addNode(g, parent.getGroupStructureNode());
		return g;
	}

	/** The directory of the project's files */
	public String DEDirectory()
	{
		return m_project.getDEDirectory();
	}

	public RvGroupStructure getGroupStructure()
	{
		return m_groupStructure;
	}

	public RvDEItemGroup getRootGroup()
	{
		return m_root;
	}

	public RvDEItemGroup getDefaultGroup()
	{
		return m_defaultGroup;
	}

	/**
	 * @param bNotLocked the default group when the active group is locked
	 */
	public RvDEItemGroup getActiveGroup(boolean bNotLocked)
	{
		return bNotLocked && m_activeGroup.isLocked() ? m_defaultGroup : m_activeGroup;
	}

	public void setActiveGroup(RvDEItemGroup group)
	{
		m_activeGroup = group;
	}

	/** Creates a group named name under the group of parent */
	public RvGroupStructureNode createGroup(String name, RvGroupStructureNode parent)
	{
		return RvGroupStructureNode.createGroup(null, name, parent, true, true, new Date());
	}

	/**
	 * The first group named name under the group of id parentId, created when there is none
	 * @param systemGroupId system id of a group created
	 * @return null when there is no group of id parentId
	 */
	public RvDEItemGroup getGroup_createIfNeeded(String name, int systemGroupId, long parentId, Date dateCreation)
	{
		RvGroupStructureNode parent = m_groupStructure.getGroupNodeById(parentId);
		if (parent == null)
			return null;
		for (RvGroupStructureNode c : parent.getChildren())
			if (name.equals(c.getItemGroup().name()))
				return c.getItemGroup();
		return addGroup(name, systemGroupId, parent.getItemGroup());
	}

	/**
	 * Adds item to the group of node
	 * @param bStoreInDB, index, extra kept for the callers; the item is held in memory
	 */
	public void processAddItem(RvDEItem item, RvGroupStructureNode node, RvElementStatusFlag flag, boolean bStoreInDB, int index, Object extra)
	{
		item.setStatusFlag(flag);
		node.getItemGroup().addItem(item);
	}

	/** A copy of item named name, in the group of item */
	public static RvDEItem copyItem(RvDEItem item, String name)
	{
		RvDEItem copy = item.duplicate();
		copy.name(name, false);
		if (item.getParent() != null)
			item.getParent().addItem(copy);
		return copy;
	}

	/** Whether item is shown without being part of a project */
	public static boolean isTransient(RvDEItem item)
	{
		return item.getRelatedTransientData() != null || item.getParent() == null;
	}

	/** The active group of the active project, the default group when it is locked; null without a project */
	public static RvDEItemGroup getNotLockedCurrentProjectActiveGroup()
	{
		RvProject project = RvProjectManager.getCurrent().getActiveProject();
		return project != null ? project.getDE().getActiveGroup(true) : null;
	}
}
