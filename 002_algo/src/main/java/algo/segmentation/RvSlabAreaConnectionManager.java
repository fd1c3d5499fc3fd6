package algo.segmentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tuples.Points.Point2i;

import util.geom.RvCartesianSystem;

/**
 * Where a form of slabs leaves a search area: for each border of the area, the mosaics of the
 * neighbouring area (in its own mosaic indices) that continue the form.
 */
public class RvSlabAreaConnectionManager
{
	private final Map<Integer, ArrayList<Point2i>> m_connections = new HashMap<>();

	/** Mosaics of the neighbour on border (RvSlabArea.BORDER_...), empty when none */
	public ArrayList<Point2i> getConnectionMosaikIndices(int border)
	{
		return m_connections.computeIfAbsent(border, b -> new ArrayList<>());
	}

	/**
	 * Connections of the slabs of form that lie on the borders of area (area_ix, area_iy) of
	 * 2 * halfNbSlabsPerAreaPerAxis + 1 slabs per axis
	 * @return null for an empty form
	 */
	public static RvSlabAreaConnectionManager getAreaBorderConnections(short area_ix, short area_iy, short halfNbSlabsPerAreaPerAxis, float slabSize,
			float scaleZ, Object pivotOrMosaikIndices, List<RvSlab2D_Boolean> form, RvCartesianSystem cartesian)
	{
		if (form == null || form.isEmpty())
			return null;
		int nb = 2 * halfNbSlabsPerAreaPerAxis + 1;
		int ixmin = area_ix * nb - halfNbSlabsPerAreaPerAxis, iymin = area_iy * nb - halfNbSlabsPerAreaPerAxis;
		int ixmax = ixmin + nb - 1, iymax = iymin + nb - 1;
		int m = RvSlab2D_Boolean.nbMosaiksPerAxis;
		RvSlabAreaConnectionManager ret = new RvSlabAreaConnectionManager();
		for (RvSlab2D_Boolean slab : form)
		{
			int sx = (slab.ix() - ixmin) * m, sy = (slab.iy() - iymin) * m;
			for (int k = 0; k < m; k++)
			{
				if (slab.ix() == ixmin && !slab.mosaikIsEmpty(0, k))
					ret.getConnectionMosaikIndices(RvSlabArea.BORDER_LEFT).add(new Point2i((nb - 1) * m + m - 1, sy + k));
				if (slab.ix() == ixmax && !slab.mosaikIsEmpty(m - 1, k))
					ret.getConnectionMosaikIndices(RvSlabArea.BORDER_RIGHT).add(new Point2i(0, sy + k));
				if (slab.iy() == iymax && !slab.mosaikIsEmpty(k, m - 1))
					ret.getConnectionMosaikIndices(RvSlabArea.BORDER_TOP).add(new Point2i(sx + k, 0));
				if (slab.iy() == iymin && !slab.mosaikIsEmpty(k, 0))
					ret.getConnectionMosaikIndices(RvSlabArea.BORDER_BOTTOM).add(new Point2i(sx + k, (nb - 1) * m + m - 1));
			}
		}
		return ret;
	}
}
