package unnamed;

import java.util.List;

import algo.gen.RvAlgo;
import algo.gen.RvEigenStructure;

import tuples.Points;
import tuples.Vectors;

import util.geom.RvCartesianSystem;

/** Frames fitted to points. */
public class FrameUtil {

	/**
	 * The frame whose Z axis is the line fitted to the points, oriented from the first point towards the last, with its
	 * origin at their barycentre; null for fewer than two distinct points
	 */
	public static RvCartesianSystem merge(List<Points.Point3d> points) {
		RvEigenStructure e = points.size() < 2 ? null : RvAlgo.calculateEigenStructure(points, null);
		if (e == null || e.eigenVectors == null)
			return null;
		Vectors.Vector3d axis = new Vectors.Vector3d(e.eigenVectors[e.indHighestValue]);
		Points.Point3d first = points.get(0), last = points.get(points.size() - 1);
		if ((last.x - first.x) * axis.x + (last.y - first.y) * axis.y + (last.z - first.z) * axis.z < 0)
			axis.negate();
		RvCartesianSystem frame = new RvCartesianSystem();
		frame.setOrigin(e.barycenter);
		frame.setVerticalAxis(axis, true);
		return frame;
	}
}
