package app.de;

import properties.IProperty;

/**
 * A node of the tree of a project's data: groups and the items they hold.
 */
public abstract class RvDENode
{
	/** The actions that any node offers */
	public enum NodeProperty implements IProperty
	{
		LOCALIZE
	}

	public abstract RvDENode getParent();
}
