package properties;

import tuples.Vectors;

import util.geom.RvCartesianSystem;

/**
 * A tool of a direction field that sets the direction to an axis of the cartesian system.
 */
public class ToolAxes
{
	private final RvCartesianSystem.AxisIndex m_axis;

	public ToolAxes(RvCartesianSystem.AxisIndex axis)
	{
		m_axis = axis;
	}

	public RvCartesianSystem.AxisIndex axis()
	{
		return m_axis;
	}

	/** The unit vector of the axis */
	public Vectors.Vector3d direction()
	{
		return new Vectors.Vector3d(m_axis == RvCartesianSystem.AxisIndex.U ? 1 : 0, m_axis == RvCartesianSystem.AxisIndex.V ? 1 : 0,
				m_axis == RvCartesianSystem.AxisIndex.W ? 1 : 0);
	}
}
