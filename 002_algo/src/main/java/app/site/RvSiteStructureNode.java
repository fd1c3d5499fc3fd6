package app.site;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A node of the site of a project: the site itself, or a key plan (a level, with the altitude of
 * its floor).
 */
public class RvSiteStructureNode
{
	public enum TypeNodeSS
	{
		SITE,
		KEYPLAN
	}

	private final String m_name;
	private final TypeNodeSS m_type;
	private final double m_defaultAltitude;
	private final List<RvSiteStructureNode> m_children = new ArrayList<>();

	/**
	 * @param defaultAltitude altitude (data coordinates) of the floor of a key plan
	 */
	public RvSiteStructureNode(String name, TypeNodeSS type, double defaultAltitude)
	{
		m_name = name;
		m_type = type;
		m_defaultAltitude = defaultAltitude;
	}

	public String name()
	{
		return m_name;
	}

	public TypeNodeSS typeEnum()
	{
		return m_type;
	}

	public double getDefaultAltitudeInDataSystem()
	{
		return m_defaultAltitude;
	}

	public RvSiteStructureNode addChild(RvSiteStructureNode child)
	{
		m_children.add(child);
		return child;
	}

	/** Visits this node then, while whatToDo returns true for a node, its descendants */
	public void forAllNodesRecursiveIncludingMe(Predicate<RvSiteStructureNode> whatToDo)
	{
		if (!whatToDo.test(this))
			return;
		for (RvSiteStructureNode c : m_children)
			c.forAllNodesRecursiveIncludingMe(whatToDo);
	}
}
