package algo.detection;

import algo.gen.RvAlgo;
import algo.gen.RvEigenStructure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.util.Pair;

import settings.RvAlgoSettings;

import tuples.Points.Point3d;
import tuples.Vectors.Vector3d;

import util.geom.RvUtilGeom;

/**
 * Tubes made of the circles found in successive parallel slices of a cloud.
 */
public class RvAlgoTubeResult
{
	/**
	 * Chains the circles of successive slices: from each circle not chained yet, the nearest
	 * circle of a following slice whose direction from the last one is within the angle of the
	 * slices' normal (and, for straight lines, of the chain's direction; with the same radius
	 * when asked) is added, a slice without one ending the chain when shouldStopAtRupture.
	 * @return the chains of at least two circles
	 */
	public static List<List<RvCircleSearchElement>> computeAndGetCandidateTubes(List<List<RvCircleSearchElement>> circlesPerSlice,
			double obliqueAngularThresholdCos, boolean shouldStopAtRupture, boolean bWithSameRadius, boolean bSearchForStraitLines)
	{
		List<List<RvCircleSearchElement>> tubes = new ArrayList<>();
		Set<RvCircleSearchElement> chained = new HashSet<>();
		for (int s = 0; s < circlesPerSlice.size(); s++)
			for (RvCircleSearchElement start : circlesPerSlice.get(s))
			{
				if (!chained.add(start))
					continue;
				List<RvCircleSearchElement> chain = new ArrayList<>(List.of(start));
				for (int t = s + 1; t < circlesPerSlice.size(); t++)
				{
					RvCircleSearchElement last = chain.get(chain.size() - 1), best = null;
					for (RvCircleSearchElement c : circlesPerSlice.get(t))
					{
						if (chained.contains(c) || c.getCenter().distance(last.getCenter()) == 0)
							continue;
						if (bWithSameRadius && Math.abs(c.r - last.r) > RvAlgoSettings.ratioToleranceDeltaRadius * Math.max(c.r, last.r))
							continue;
						Vector3d d = RvUtilGeom.vecteurUnitaire(last.getCenter(), c.getCenter());
						if (Math.abs(d.dot(last.getCartesian().axisZ_double())) < obliqueAngularThresholdCos)
							continue;
						if (bSearchForStraitLines && chain.size() > 1
								&& d.dot(RvUtilGeom.vecteurUnitaire(start.getCenter(), last.getCenter())) < obliqueAngularThresholdCos)
							continue;
						if (best == null || c.getCenter().distance(last.getCenter()) < best.getCenter().distance(last.getCenter()))
							best = c;
					}
					if (best != null)
					{
						chain.add(best);
						chained.add(best);
					}
					else if (shouldStopAtRupture)
						break;
				}
				if (chain.size() >= 2)
					tubes.add(chain);
			}
		return tubes;
	}

	/**
	 * The segment of the line fitted to the centers of the circles, between the projections of
	 * the first and last centers, with the root mean square distance of the centers to it; null
	 * for fewer than two circles
	 */
	public static Pair<Point3d[], Double> getBestSuitedTube(List<RvCircleSearchElement> circles)
	{
		if (circles == null || circles.size() < 2)
			return null;
		List<Point3d> centers = new ArrayList<>();
		circles.forEach(c -> centers.add(c.getCenter()));
		RvEigenStructure e = RvAlgo.calculateEigenStructure(centers, null);
		if (e == null && centers.size() != 2)
			return null;
		Vector3d axis = e == null ? RvUtilGeom.vecteurUnitaire(centers.get(0), centers.get(1)) : e.eigenVectors[e.indHighestValue];
		Point3d o = e == null ? centers.get(0) : e.barycenter;
		double sum2 = 0;
		for (Point3d c : centers)
		{
			Vector3d oc = new Vector3d(c.x - o.x, c.y - o.y, c.z - o.z);
			double t = oc.dot(axis);
			sum2 += oc.lengthSquared() - t * t;
		}
		Point3d[] segment = new Point3d[2];
		for (int i = 0; i < 2; i++)
		{
			Point3d c = centers.get(i == 0 ? 0 : centers.size() - 1);
			segment[i] = RvUtilGeom.additionne(o, axis, (c.x - o.x) * axis.x + (c.y - o.y) * axis.y + (c.z - o.z) * axis.z);
		}
		return new Pair<>(segment, Math.sqrt(Math.max(0, sum2) / centers.size()));
	}
}
