package volman;

import app.deitem.RvDEItem;

import demolition.RvClippingManager.ClippingState;

import tuples.Matrices;
import tuples.Points;

import util.gen.RvBoundingBox;

/**
 * A volume item used to select points, with the part it plays (isolate the points inside,
 * exclude them) and the matrix from the points' coordinates to the item's.
 */
public class RegionContainer
{
	protected final RvDEItem m_item;
	protected final ClippingState m_state;
	/** From the coordinates of the tested points to the item's, null for the same system */
	protected final Matrices.Mat4d m_toItem;

	public RegionContainer(RvDEItem item, ClippingState state, Matrices.Mat4d toItem)
	{
		m_item = item;
		m_state = state;
		m_toItem = toItem;
	}

	public RvDEItem getItem()
	{
		return m_item;
	}

	public boolean isIsolated()
	{
		return m_state == ClippingState.ISOLATE;
	}

	public boolean contains(double x, double y, double z)
	{
		if (m_toItem == null)
			return m_item.contains_raw(x, y, z);
		Points.Point3d p = new Points.Point3d(x, y, z);
		m_toItem.transform(p);
		return m_item.contains_raw(p.x, p.y, p.z);
	}

	/** Bounding box of the volume in the coordinates of the tested points */
	public RvBoundingBox getBoundingBox()
	{
		RvBoundingBox bb = m_item.getBoundingBox();
		if (m_toItem == null || !RvBoundingBox.isValid(bb))
			return bb;
		Matrices.Mat4d back = new Matrices.Mat4d(m_toItem);
		back.invert();
		return bb.getTransformedBoundingBox(back);
	}
}
