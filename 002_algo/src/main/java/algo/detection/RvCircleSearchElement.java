package algo.detection;

import java.util.ArrayList;
import java.util.List;

import tuples.Points.Point3d;

import util.geom.RvCartesianSystem;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * A circle found in the plane (X, Y) of a cartesian system: its center (cu, cv) in that plane,
 * its radius, the fit that gave it and the indices of its points in the searched list.
 */
public class RvCircleSearchElement
{
	public final double cu;
	public final double cv;
	public final double r;
	public final List<Integer> pointsIndices;
	public final IRvMeanSquareFitter params;
	/** The system of the search plane moved to the circle's center */
	private final RvCartesianSystem m_cartesian;
	private List<IRvSpatialIndexingRecord> m_points;

	public RvCircleSearchElement(RvCartesianSystem planeCartesian, double cu, double cv, double r, List<Integer> pointsIndices,
			IRvMeanSquareFitter params)
	{
		this.cu = cu;
		this.cv = cv;
		this.r = r;
		this.pointsIndices = pointsIndices;
		this.params = params;
		m_cartesian = new RvCartesianSystem(planeCartesian);
		m_cartesian.setOrigin(planeCartesian.localToGlobal(cu, cv, 0));
	}

	public RvCartesianSystem getCartesian()
	{
		return m_cartesian;
	}

	public Point3d getCenter()
	{
		return m_cartesian.getOrigin();
	}

	public double cx()
	{
		return getCenter().x;
	}

	public double cy()
	{
		return getCenter().y;
	}

	public double cz()
	{
		return getCenter().z;
	}

	/** Keeps the records of the list at this circle's indices */
	public void attachPoints(List<IRvSpatialIndexingRecord> records)
	{
		m_points = new ArrayList<>(pointsIndices.size());
		for (int index : pointsIndices)
			m_points.add(records.get(index));
	}

	/** Same circle when the centers and the radii differ by at most ratio times the larger radius */
	public boolean isSimilar(RvCircleSearchElement other, double ratio)
	{
		double tolerance = ratio * Math.max(r, other.r);
		return Math.abs(r - other.r) <= tolerance && Math.hypot(cu - other.cu, cv - other.cv) <= tolerance;
	}

	/** The circle of best fit score (the lowest), null for an empty list */
	public static RvCircleSearchElement getMoreTrusty(List<RvCircleSearchElement> elements)
	{
		RvCircleSearchElement best = null;
		for (RvCircleSearchElement element : elements)
			if (best == null || element.params.getScore() < best.params.getScore())
				best = element;
		return best;
	}
}
