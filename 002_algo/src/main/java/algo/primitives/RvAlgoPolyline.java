package algo.primitives;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3d;

/**
 * Polylines given by their vertices.
 */
public class RvAlgoPolyline
{
	/**
	 * The segment (index of its first vertex) holding the point at curvilinear abscissa absCurv,
	 * with the distance of that point from the segment's start; null when absCurv is outside the
	 * polyline
	 */
	public static Pair<Integer, Double> getSegmentIndexAndPositionOnSegment(List<Point3f> vertices, double absCurv)
	{
		if (absCurv < 0)
			return null;
		double start = 0;
		for (int i = 0; i + 1 < vertices.size(); i++)
		{
			double length = vertices.get(i).distance(vertices.get(i + 1));
			if (absCurv <= start + length)
				return new Pair<>(i, absCurv - start);
			start += length;
		}
		return null;
	}

	/** The points where the polyline (closed: its last vertex joined to its first) crosses the plane through o normal to n */
	public static List<Point3d> getIntersectionsPolylinePlane(List<Point3f> vertices, boolean bClosed, Point3d o, Vector3d n)
	{
		List<Point3d> ret = new ArrayList<>();
		int nb = vertices.size();
		for (int i = 0; i < (bClosed ? nb : nb - 1); i++)
		{
			Point3f a = vertices.get(i), b = vertices.get((i + 1) % nb);
			double da = (a.x - o.x) * n.x + (a.y - o.y) * n.y + (a.z - o.z) * n.z;
			double db = (b.x - o.x) * n.x + (b.y - o.y) * n.y + (b.z - o.z) * n.z;
			// a vertex lying on the plane counts once, for the segment it starts
			if (da == 0 || (da < 0) != (db < 0) && db != 0)
			{
				double t = da == 0 ? 0 : da / (da - db);
				ret.add(new Point3d(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z)));
			}
		}
		return ret;
	}
}
