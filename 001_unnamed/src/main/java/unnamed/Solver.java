package unnamed;

import geometry.Point32;
import geometry.Vector3;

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

	/** Whether the point lies in the sphere. */
	public static boolean insideSphere(double cx, double cy, double cz, double r, double x, double y, double z) {
		double dx = x - cx, dy = y - cy, dz = z - cz;
		return dx * dx + dy * dy + dz * dz <= r * r;
	}

	/** @return the first point where the ray from eye along direction enters the sphere, or null when it misses */
	public static HitInfo intersectSphere(Point32 eye, Vector3 direction, Point32 centre, double r) {
		Vector3 d = new Vector3(direction);
		d.normalize();
		Vector3 oc = new Vector3(eye.x - centre.x, eye.y - centre.y, eye.z - centre.z);
		double b = oc.dot(d);
		double disc = b * b - (oc.dot(oc) - r * r);
		if (disc < 0) {
			return null;
		}
		double t = -b - Math.sqrt(disc);
		if (t < 0) {
			t = -b + Math.sqrt(disc);
		}
		if (t < 0) {
			return null;
		}
		HitInfo hit = new HitInfoImpl();
		hit.set((float) (eye.x + t * d.x), (float) (eye.y + t * d.y), (float) (eye.z + t * d.z), 0);
		return hit;
	}

	/** Whether the sphere reaches into the box: the box's point nearest the centre lies in it. */
	public static boolean sphereIntersectsBox(ElementBuilder box, double cx, double cy, double cz, double r) {
		Point32 min = box.getMin(), max = box.getMax();
		double nx = Math.max(min.x, Math.min(cx, max.x));
		double ny = Math.max(min.y, Math.min(cy, max.y));
		double nz = Math.max(min.z, Math.min(cz, max.z));
		return insideSphere(cx, cy, cz, r, nx, ny, nz);
	}

	/** Where the sphere lies against the box. */
	public static ContainmentResult classifySphere(double cx, double cy, double cz, double r, ElementBuilder box) {
		if (!sphereIntersectsBox(box, cx, cy, cz, r)) {
			return ContainmentResult.EXCLUDED;
		}
		Point32 min = box.getMin(), max = box.getMax();
		boolean inside = cx - r >= min.x && cy - r >= min.y && cz - r >= min.z
				&& cx + r <= max.x && cy + r <= max.y && cz + r <= max.z;
		return inside ? ContainmentResult.INCLUDED : ContainmentResult.PARTIALLY;
	}
}
