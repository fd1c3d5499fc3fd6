package app.de;

import app.deitem.RvDEItemGroup;
import app.project.RvProject;

/**
 * An element of a project's data (an item or a group), held by a group.
 */
public abstract class RvDEElement extends RvDEBase implements app.appstate.ISelectable
{
	protected RvProject m_project;
	protected RvDEItemGroup m_parent;
	protected boolean m_bLocked;

	@Override
	public RvDEItemGroup getParent()
	{
		return m_parent;
	}

	/** Used by the groups when they take or release the element */
	public void setParentGroup(RvDEItemGroup parent)
	{
		m_parent = parent;
	}

	public RvProject getRelatedProject()
	{
		return m_project;
	}

	public RvDE getRelatedDE()
	{
		return m_project != null ? m_project.getDE() : null;
	}

	public boolean isLocked()
	{
		return m_bLocked;
	}

	public void setLocked(boolean bLocked)
	{
		m_bLocked = bLocked;
	}

	/** Whether this element or a group above it is the recycle bin */
	public boolean isInRecycleBin()
	{
		for (RvDEItemGroup g = this instanceof RvDEItemGroup grp ? grp : m_parent; g != null; g = g.getParent())
			if (g.getSystemGroupId() == util.RvSystemDef.SystemGroup.RecycleBin.id())
				return true;
		return false;
	}

	/**
	 * Number of levels from the system group to this element (0 for the group itself), -1 when
	 * the element is not under it
	 */
	public int systemGroupDepth(util.RvSystemDef.SystemGroup systemGroup)
	{
		int depth = 0;
		for (RvDEElement e = this; e != null; e = e.getParent(), depth++)
			if (e instanceof RvDEItemGroup g && systemGroup.is(g))
				return depth;
		return -1;
	}
}
