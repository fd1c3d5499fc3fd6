/*
 * Triangulates a planar polygon with holes into an indexed mesh. The contour is oriented
 * counter-clockwise in a local frame built from it, and each hole of at least three points is
 * turned clockwise and spliced into one ring through a bridge to its nearest contour vertex. Ear
 * clipping then runs on the local 2D coordinates, cutting one triangle at a time until three
 * indices remain. Every triangle shares a single normal, the frame's z axis.
 */
package util.graphics;

import java.util.ArrayList;
import java.util.List;

import tuples.Points;
import tuples.Vectors;

import util.gen.RvArrayPoint3f;
import util.geom.RvCartesianSystem;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;
import util.model.primitives.RvPrimIndexedMesh;

/**
 * Builds meshes of shapes.
 */
public class RvGeometryManager
{
	/**
	 * Triangles of a planar polygon with holes: each hole is bridged to the contour, then the
	 * polygon is cut by ear clipping
	 * @return null for a degenerate contour
	 */
	public static RvPrimIndexedMesh toPrimIndexedMesh(List<Points.Point3f> contour, List<RvArrayPoint3f> holes)
	{
		RvCartesianSystem cart = RvCartesianSystem.getCartesianSystem(contour, false);
		if (cart == null)
			return null;
		// The ring being counter-clockwise, the ears are exactly its convex corners, those with a
		// positive cross value.
		List<Points.Point3f> ring = orient(contour, cart, true);
		if (holes != null)
			for (RvArrayPoint3f hole : holes)
				if (hole.size() >= 3)
					ring = bridge(ring, orient(hole.get(), cart, false), cart);
		// The ear tests use these local 2D coordinates, while the mesh keeps the 3D points.
		List<double[]> uv = new ArrayList<>();
		for (Points.Point3f p : ring)
			uv.add(new double[] {cart.getLocalX(p.x, p.y, p.z), cart.getLocalY(p.x, p.y, p.z)});
		RvPrimIndexedMesh mesh = new RvPrimIndexedMesh(null);
		mesh.tabVerticesLocal = new Points.Point3d[ring.size()];
		for (int i = 0; i < ring.size(); i++)
			mesh.tabVerticesLocal[i] = new Points.Point3d(ring.get(i));
		mesh.tabNormalsLocal = new Vectors.Vector3f[] {cart.axisZ()};
		RvIndexedGroup group = new RvIndexedGroup("");
		List<Integer> idx = new ArrayList<>();
		for (int i = 0; i < ring.size(); i++)
			idx.add(i);
		// The guard caps the passes at ten times the squared ring size, e.g. 1000 for a ring of 10
		// points.
		int guard = 0;
		while (idx.size() > 3 && guard++ < 10 * ring.size() * ring.size())
		{
			boolean bCut = false;
			for (int k = 0; k < idx.size() && !bCut; k++)
			{
				int a = idx.get((k + idx.size() - 1) % idx.size()), b = idx.get(k), c = idx.get((k + 1) % idx.size());
				// Reflex corners and collinear corners, whose cross value is zero, cannot be ears.
				if (cross(uv.get(a), uv.get(b), uv.get(c)) <= 0)
					continue;
				boolean bEar = true;
				// Any other remaining vertex inside the triangle rules out the ear, except copies
				// lying at a corner's place, which bridging creates.
				for (int j : idx)
					if (j != a && j != b && j != c && inTriangle(uv.get(j), uv.get(a), uv.get(b), uv.get(c)) && !same(uv.get(j), uv.get(a), uv.get(b), uv.get(c)))
					{
						bEar = false;
						break;
					}
				if (bEar)
				{
					group.addFace(triangle(a, b, c));
					// Removing b, at position k, leaves a and c adjacent for the next pass.
					idx.remove(k);
					bCut = true;
				}
			}
			// When no ear is found, the loop stops and only the triangles cut so far are kept.
			if (!bCut)
				break;
		}
		if (idx.size() == 3)
			group.addFace(triangle(idx.get(0), idx.get(1), idx.get(2)));
		mesh.indexedGroups.add(group);
		mesh.compile();
		return mesh;
	}

	private static RvIndexedFace triangle(int a, int b, int c)
	{
		RvIndexedFace f = new RvIndexedFace();
		for (int i : new int[] {a, b, c})
		{
			f.addVertexIndex(i);
			// Every corner uses normal index 0, the only normal of the mesh.
			f.addNormalIndex(0);
		}
		return f;
	}

	private static double cross(double[] a, double[] b, double[] c)
	{
		// Twice the signed area of abc, positive when c lies left of ab.
		return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
	}

	private static boolean inTriangle(double[] p, double[] a, double[] b, double[] c)
	{
		// The test is inclusive, so points on an edge count as inside.
		return cross(a, b, p) >= 0 && cross(b, c, p) >= 0 && cross(c, a, p) >= 0;
	}

	/** Whether p is at the place of a, b or c (bridge vertices are doubled) */
	private static boolean same(double[] p, double[] a, double[] b, double[] c)
	{
		for (double[] q : new double[][] {a, b, c})
			if (Math.abs(p[0] - q[0]) < 1e-12 && Math.abs(p[1] - q[1]) < 1e-12)
				return true;
		return false;
	}

	/** The points, turning counter-clockwise in the plane of cart when bCCW, clockwise otherwise */
	private static List<Points.Point3f> orient(List<Points.Point3f> pts, RvCartesianSystem cart, boolean bCCW)
	{
		List<Points.Point3f> ret = new ArrayList<>(pts);
		// A closing point that repeats the first is dropped, so each vertex is counted once.
		if (ret.size() > 1 && ret.get(0).equals(ret.get(ret.size() - 1)))
			ret.remove(ret.size() - 1);
		double area = 0;
		for (int i = 0; i < ret.size(); i++)
		{
			Points.Point3f a = ret.get(i), b = ret.get((i + 1) % ret.size());
			// This is the shoelace sum: for (0,0), (1,0), (0,1) the terms are 0, 1 and 0, so a
			// positive area means counter-clockwise.
			area += cart.getLocalX(a.x, a.y, a.z) * cart.getLocalY(b.x, b.y, b.z) - cart.getLocalX(b.x, b.y, b.z) * cart.getLocalY(a.x, a.y, a.z);
		}
		if ((area > 0) != bCCW)
			java.util.Collections.reverse(ret);
		return ret;
	}

	/** ring with hole inserted after the vertex of ring closest to the first vertex of the hole */
	private static List<Points.Point3f> bridge(List<Points.Point3f> ring, List<Points.Point3f> hole, RvCartesianSystem cart)
	{
		int best = 0, bestHole = 0;
		double bestD = Double.POSITIVE_INFINITY;
		for (int i = 0; i < ring.size(); i++)
			for (int j = 0; j < hole.size(); j++)
			{
				double d = ring.get(i).distance(hole.get(j));
				if (d < bestD)
				{
					bestD = d;
					best = i;
					bestHole = j;
				}
			}
		// For a ring of 4 with best = 1 and a hole of 3 with bestHole = 2, this yields r0 r1 h2 h0
		// h1 h2 r1 r2 r3, which is 9 points.
		List<Points.Point3f> ret = new ArrayList<>(ring.subList(0, best + 1));
		for (int k = 0; k <= hole.size(); k++)
			ret.add(new Points.Point3f(hole.get((bestHole + k) % hole.size())));
		ret.add(new Points.Point3f(ring.get(best)));
		ret.addAll(ring.subList(best + 1, ring.size()));
		return ret;
	}
}
