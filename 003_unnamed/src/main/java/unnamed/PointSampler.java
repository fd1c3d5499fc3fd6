package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.project.RvProject;

import tuples.Points;

import util.indexation.IRvSpatialIndexingRecord;

/** Picks the points of a cloud nearest to a point. */
public class PointSampler {

	/**
	 * @param project the project of the point and the records (their data coordinates)
	 * @param percent the share of the records within radius that may be picked
	 * @return the nearest records within radius, at most max of them (and percent of those within radius); null when
	 *         none lies within radius
	 */
	public static List<IRvSpatialIndexingRecord> sample(Points.Point3d point, RvProject project, int percent, double radius,
			List<IRvSpatialIndexingRecord> records, int max) {
		List<IRvSpatialIndexingRecord> near = new ArrayList<>();
		for (IRvSpatialIndexingRecord r : records)
			if (point.distance(r.getCoordsD()) <= radius)
				near.add(r);
		if (near.isEmpty())
			return null;
		near.sort(Comparator.comparingDouble(r -> point.distance(r.getCoordsD())));
		return near.subList(0, Math.min(max, Math.max(1, near.size() * percent / 100)));
	}
}
