/*
 * Detects a sphere in the neighbourhood of a pivot. fitSphere first solves the 4x4 normal
 * equations of the algebraic fit with the Gauss-Jordan routine solve, turns the coefficients into
 * a centre and a radius, then refines them with Gauss-Newton steps on the point-to-sphere
 * distances. detectSphere gathers the points within the search radius, fits them, rejects poor or
 * oversized results, and creates a named sphere item.
 */
package algo.detection;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import app.group.RvGroupStructureNode;
import app.project.RvProject;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.obj3d.volumes.RvSphereItem;

import octree.RvPointCloudOctreeNode;

import settings.RvAlgoSettings;

import tuples.Points;
import tuples.Vectors;

import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvSpatialIndexingHelper;
import util.pointcloud.RvUtilPointCloud;

/**
 * Detection of a sphere in the points around a pivot: algebraic fit of x^2 + y^2 + z^2 + D x +
 * E y + F z + G = 0, refined by least squares on the distances to the sphere.
 */
public class RvAlgoSphere
{
	/**
	 * The sphere (centre x, y, z, radius) fitted to points, with its score (mean square distance)
	 * @return null for fewer than 4 points or no sphere
	 */
	public static double[] fitSphere(List<IRvSpatialIndexingRecord> points)
	{
		// Four points is the least that determines the four unknowns D, E, F, G.
		if (points == null || points.size() < 4)
			return null;
		// Augmented normal matrix: columns 0..3 accumulate the sums of row(i)*row(j), and column 4
		// accumulates row(i) times the right-hand side -(x^2+y^2+z^2).
		double[][] A = new double[4][5];
		for (IRvSpatialIndexingRecord r : points)
		{
			double[] row = {r.getXD(), r.getYD(), r.getZD(), 1};
			double rhs = -(row[0] * row[0] + row[1] * row[1] + row[2] * row[2]);
			for (int i = 0; i < 4; i++)
			{
				for (int j = 0; j < 4; j++)
					A[i][j] += row[i] * row[j];
				A[i][4] += row[i] * rhs;
			}
		}
		double[] s = solve(A);
		if (s == null)
			return null;
		// Completing the square gives centre -(D,E,F)/2 and r^2 = |c|^2 - G. For example, the
		// centre (1,0,0) with radius 2 gives D=-2, G=-3, so cx=1 and r2=1+3=4.
		double cx = -s[0] / 2, cy = -s[1] / 2, cz = -s[2] / 2;
		double r2 = cx * cx + cy * cy + cz * cz - s[3];
		// Written negated so that a NaN r2 is rejected as well.
		if (!(r2 > 0))
			return null;
		double[] p = {cx, cy, cz, Math.sqrt(r2)};
		// At most 20 Gauss-Newton steps on the residual |P-c| - r.
		for (int iter = 0; iter < 20; iter++)
		{
			double[][] N = new double[4][5];
			for (IRvSpatialIndexingRecord r : points)
			{
				double dx = r.getXD() - p[0], dy = r.getYD() - p[1], dz = r.getZD() - p[2];
				double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
				// A point exactly at the centre has no gradient direction, so it is skipped.
				if (d == 0)
					continue;
				double[] J = {-dx / d, -dy / d, -dz / d, -1};
				double res = d - p[3];
				for (int i = 0; i < 4; i++)
				{
					for (int j = 0; j < 4; j++)
						N[i][j] += J[i] * J[j];
					// Negated so that solve returns the step delta of J^T J delta = -J^T res.
					N[i][4] -= J[i] * res;
				}
			}
			double[] delta = solve(N);
			if (delta == null)
				break;
			double norm = 0;
			for (int i = 0; i < 4; i++)
			{
				p[i] += delta[i];
				norm += delta[i] * delta[i];
			}
			// Stops once the squared step length falls under 1e-20.
			if (norm < 1e-20)
				break;
		}
		double sum = 0;
		for (IRvSpatialIndexingRecord r : points)
		{
			double d = Math.sqrt(Math.pow(r.getXD() - p[0], 2) + Math.pow(r.getYD() - p[1], 2) + Math.pow(r.getZD() - p[2], 2)) - p[3];
			sum += d * d;
		}
		// The radius is returned as an absolute value because the refinement can drive it
		// negative. The fifth value is the mean squared residual, used as the score.
		return new double[] {p[0], p[1], p[2], Math.abs(p[3]), sum / points.size()};
	}

	/**
	 * Gauss-Jordan elimination with partial pivoting on an m x (m+1) augmented matrix, done in
	 * place. It returns null when a pivot is below 1e-300.
	 */
	private static double[] solve(double[][] A)
	{
		int m = A.length;
		for (int c = 0; c < m; c++)
		{
			int piv = c;
			for (int r = c + 1; r < m; r++)
				if (Math.abs(A[r][c]) > Math.abs(A[piv][c]))
					piv = r;
			if (Math.abs(A[piv][c]) < 1e-300)
				return null;
			double[] t = A[c];
			A[c] = A[piv];
			A[piv] = t;
			for (int r = 0; r < m; r++)
				if (r != c)
				{
					double f = A[r][c] / A[c][c];
					for (int k = c; k <= m; k++)
						A[r][k] -= f * A[c][k];
				}
		}
		double[] x = new double[m];
		// After elimination only the diagonal remains, so each unknown is its right-hand side
		// divided by its pivot.
		for (int i = 0; i < m; i++)
			x[i] = A[i][m] / A[i][i];
		return x;
	}

	/**
	 * Detects the sphere whose points surround pivot (within the default search radius) and adds
	 * it to the group of node
	 * @return the message for the user
	 */
	public static String detectSphere(RvDetectionJob job, List<RvSpatialIndexingHelper> sihs, Points.Point3d pivot, Vectors.Vector3d towards, RvProject project,
			int nbAncestors, boolean bFilteredWithMask, int mask, Path algoResultPath, Object userData, RvGroupStructureNode node, int itemIndex)
	{
		Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> loaded = new HashMap<>();
		List<IRvSpatialIndexingRecord> points = RvUtilPointCloud.getNeighborPoints(pivot, project, RvAlgoSettings.searchRadiusSize, null, sihs, null,
				bFilteredWithMask, mask, IRvSpatialIndexingRecord.Coord3D::new, nbAncestors, loaded);
		// Nodes loaded for the neighbour query are unloaded as soon as the points are gathered,
		// before the fit.
		RvPointCloudOctreeNode.unloadNodes(loaded);
		double[] sphere = fitSphere(points);
		// `!(score <= threshold)` also rejects a NaN score. A radius larger than the search radius
		// is refused too.
		if (sphere == null || !(sphere[4] <= RvAlgoSettings.circleScoreThreshold) || sphere[3] > RvAlgoSettings.searchRadiusSize)
			return "Aucune sphère trouvée";
		RvSphereItem item = new RvSphereItem(null, project);
		item.setCenter(new Points.Point3d(sphere[0], sphere[1], sphere[2]), project, false);
		item.setRadius(sphere[3], false);
		// The job's name is used when set; otherwise the name is SPHERE_ followed by itemIndex.
		String name = job != null && job.name != null ? job.name : "SPHERE_" + itemIndex;
		item.name(name, false);
		item.doneCreating_DUM();
		if (node != null)
			item.introduceToDE(node.getItemGroup(), name, true, true, false, true);
		return "Sphère détectée : " + name;
	}
}
