package app.site;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import pov.RvLocator;

/**
 * The site of a project: the tree of its key plans and its stations (locators) by id.
 */
public class RvSiteStructure
{
	private final RvSiteStructureNode m_root = new RvSiteStructureNode("SITE", RvSiteStructureNode.TypeNodeSS.SITE, 0);
	private final Map<Integer, RvLocator> m_locators = new LinkedHashMap<>();

	public RvSiteStructureNode getRoot()
	{
		return m_root;
	}

	public void addLocator(RvLocator locator)
	{
		m_locators.put(locator.id(), locator);
	}

	public RvLocator getLocatorById(int id)
	{
		return m_locators.get(id);
	}

	/** The station named name, null when there is none */
	public RvLocator getLocator(String name)
	{
		return m_locators.values().stream().filter(l -> l.name().equals(name)).findFirst().orElse(null);
	}

	public Collection<RvLocator> getLocators()
	{
		return m_locators.values();
	}
}
