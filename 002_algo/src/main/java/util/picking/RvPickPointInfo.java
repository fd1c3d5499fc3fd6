package util.picking;

import tuples.Points;

/**
 * A point picked in a view, and what it belongs to.
 */
public class RvPickPointInfo
{
	/** What a picked point belongs to */
	public enum UserDataType
	{
		POINT_CLOUD,
		MESH_FACE
	}

	private final Points.Point3d m_point;
	private final UserDataType m_type;
	private final Object m_userData;

	public RvPickPointInfo(Points.Point3d point, UserDataType type, Object userData)
	{
		m_point = point;
		m_type = type;
		m_userData = userData;
	}

	/** The point, in common coordinates */
	public Points.Point3d getPoint()
	{
		return m_point;
	}

	public UserDataType getType()
	{
		return m_type;
	}

	/** The picked record or element */
	public Object getUserData()
	{
		return m_userData;
	}
}
