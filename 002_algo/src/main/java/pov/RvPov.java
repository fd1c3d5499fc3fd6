package pov;

/**
 * A point of view of a 3D view: the station (locator) it looks from.
 */
public class RvPov
{
	private final RvLocator m_locator;

	public RvPov(RvLocator locator)
	{
		m_locator = locator;
	}

	public RvLocator usedLocator()
	{
		return m_locator;
	}
}
