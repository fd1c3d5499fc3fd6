package app.de;

import properties.IProperty;

/**
 * A named node of a project's data.
 */
public abstract class RvDEBase extends RvDENode
{
	/** The properties that every named node has */
	public enum BaseProperty implements IProperty
	{
		/** Its type, as shown in a multiple selection */
		TYPE_MS
	}

	protected String m_name = "";

	public String name()
	{
		return m_name;
	}

	public String getName()
	{
		return m_name;
	}
}
