package unnamed;

import geometry.Point32;

import java.util.ArrayList;
import java.util.List;

import algo.detection.RvAlgoSphere;
import util.indexation.IRvSpatialIndexingRecord;

/** Fits a sphere to scan points (the sphere detection's fit, {@link RvAlgoSphere#fitSphere}). */
public class Solver extends Candidate {

	/** Fits the sphere to the points. @return false for fewer than four points or no sphere */
	public boolean solve(List<Entry> points) {
		List<IRvSpatialIndexingRecord> records = new ArrayList<>();
		for (Entry point : points) {
			records.add(new IRvSpatialIndexingRecord.SimpleCoord3D(point.getX(), point.getY(), point.getZ()));
		}
		double[] sphere = RvAlgoSphere.fitSphere(records);
		result = sphere == null ? null : new double[] { sphere[0], sphere[1], sphere[2], sphere[3] };
		return result != null;
	}

	/**
	 * Fits a sphere to the samples around the sphere at position of the given radius.
	 *
	 * @return the fit, or null when it fails, is cancelled or its centre lies farther than the radius from position
	 */
	public static Candidate find(Point32 position, double radius, List<Entry> samples, Config progress) {
		Solver solver = new Solver();
		if (Config.isCancelled(progress) || !solver.solve(samples)) {
			return null;
		}
		double[] fit = solver.getResult();
		return position.distance(new Point32(fit[0], fit[1], fit[2])) <= radius ? solver : null;
	}
}
