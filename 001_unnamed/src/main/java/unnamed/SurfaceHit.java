package unnamed;

import geometry.Point32;
import geometry.Point33;
import geometry.Vector32;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import algo.gen.RvAlgo;

/** The surface of the scene's samples round a place: the plane fitted to the samples within a radius of it. */
public class SurfaceHit {

	/** The centre of the samples found, the normal of their plane, and their mean distance from that plane. */
	public Point32 point;
	public Vector32 normal;
	public double deviation;

	/**
	 * Fits a plane to the samples of the scene within the radius of the place.
	 *
	 * @param minPoints the fewest samples the fit takes (at least three)
	 * @param filter    the keys of the scene to search (null: all)
	 * @param parallel  whether the samples of a key are read in parallel
	 * @param kind, nearest, oriented options of the search that the fit does not use
	 * @return the plane, or null when the scene is missing or too few samples lie near
	 */
	public static SurfaceHit find(Point33 at, App app, double radius, SampleIndex scene, int minPoints,
			TraversalFilter filter, boolean parallel, int kind, boolean nearest, boolean oriented) {
		if (scene == null || at == null)
			return null;
		List<Point32> near = new ArrayList<Point32>();
		scene.forEachKey(key -> {
			if (filter != null && !filter.accepts(key))
				return true;
			try {
				key.open();
			} catch (IOException e) {
				AppLog.logger.error(AppLog.describe(e));
				return true;
			}
			try {
				key.samples(1, parallel).map(s -> new Point32(s.getX(), s.getY(), s.getZ()))
						.filter(p -> p.distance(new Point32(at)) <= radius).sequential().forEach(near::add);
			} finally {
				key.close(true);
			}
			return true;
		});
		if (near.size() < Math.max(3, minPoints))
			return null;
		double[] normal = new double[3], centre = new double[3], squares = new double[near.size()];
		RvAlgo.getNormalBestFit(near, null, squares, normal, centre);
		SurfaceHit hit = new SurfaceHit();
		hit.point = new Point32(centre[0], centre[1], centre[2]);
		hit.normal = new Vector32((float) normal[0], (float) normal[1], (float) normal[2]);
		for (double square : squares)
			hit.deviation += Math.sqrt(square);
		hit.deviation /= near.size();
		return hit;
	}
}
