package view.pov;

import pov.RvLocator;

import tuples.Points;

/**
 * A point of view of the history of a view: the station looked from and the point looked at
 * (common coordinates).
 */
public class RvPovHistoryPoint
{
	private final RvLocator m_locator;
	private final Points.Point3d m_target;

	public RvPovHistoryPoint(RvLocator locator, Points.Point3d target)
	{
		m_locator = locator;
		m_target = new Points.Point3d(target);
	}

	public RvLocator locator()
	{
		return m_locator;
	}

	public Points.Point3d target()
	{
		return new Points.Point3d(m_target);
	}
}
