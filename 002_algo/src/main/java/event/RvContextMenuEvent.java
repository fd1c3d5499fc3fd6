package event;

import view.pov.IRvMenuProvider;

/**
 * A request for the context menu of an element.
 */
public class RvContextMenuEvent
{
	private final IRvMenuProvider m_provider;

	public RvContextMenuEvent(IRvMenuProvider provider)
	{
		m_provider = provider;
	}

	/** The element whose menu is asked for */
	public IRvMenuProvider prov()
	{
		return m_provider;
	}
}
