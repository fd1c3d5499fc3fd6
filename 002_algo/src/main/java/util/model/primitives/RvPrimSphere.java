/*
 * Builds a unit sphere from the 12 vertices and 20 triangles of an icosahedron. Each subdivision
 * pass splits every triangle into four and pushes the new edge midpoints back onto the sphere.
 * Within a pass, midpoints are cached per edge, so two triangles that share an edge share the new
 * vertex. Every vertex lies on the unit sphere, so its position is also its normal.
 */
package util.model.primitives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tuples.Points;
import tuples.Vectors;

import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;

/**
 * Meshes of spheres.
 */
public class RvPrimSphere
{
	/**
	 * Sphere of radius 1 centred on the origin: an icosahedron whose faces are split in 4, the
	 * number of times given; the normals are the vertices
	 */
	public static RvPrimIndexedMesh getUnitSphereMesh(int nbSubdivisions)
	{
		// The golden ratio; with it the base points form a regular icosahedron before they are
		// normalised.
		double t = (1 + Math.sqrt(5)) / 2;
		List<Points.Point3d> v = new ArrayList<>();
		double[][] base = {{-1, t, 0}, {1, t, 0}, {-1, -t, 0}, {1, -t, 0}, {0, -1, t}, {0, 1, t}, {0, -1, -t}, {0, 1, -t}, {t, 0, -1}, {t, 0, 1}, {-t, 0, -1}, {-t, 0, 1}};
		for (double[] b : base)
			v.add(unit(b[0], b[1], b[2]));
		int[][] faces = {{0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11}, {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8}, {3, 9, 4},
				{3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9}, {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}};
		for (int s = 0; s < nbSubdivisions; s++)
		{
			// The cache is cleared each pass because the edges change.
			Map<Long, Integer> middles = new HashMap<>();
			// Each face becomes four, so n passes give 20·4^n faces; for n = 2 that is 320.
			int[][] next = new int[faces.length * 4][];
			int k = 0;
			for (int[] f : faces)
			{
				int a = middle(v, middles, f[0], f[1]), b = middle(v, middles, f[1], f[2]), c = middle(v, middles, f[2], f[0]);
				next[k++] = new int[] {f[0], a, c};
				next[k++] = new int[] {f[1], b, a};
				next[k++] = new int[] {f[2], c, b};
				next[k++] = new int[] {a, b, c};
			}
			faces = next;
		}
		RvPrimIndexedMesh mesh = new RvPrimIndexedMesh("sphere");
		mesh.tabVerticesLocal = v.toArray(new Points.Point3d[0]);
		mesh.tabNormalsLocal = new Vectors.Vector3f[v.size()];
		for (int i = 0; i < v.size(); i++)
			mesh.tabNormalsLocal[i] = new Vectors.Vector3f(v.get(i));
		RvIndexedGroup group = new RvIndexedGroup("sphere");
		for (int[] f : faces)
		{
			RvIndexedFace face = new RvIndexedFace();
			for (int i : f)
			{
				face.addVertexIndex(i);
				face.addNormalIndex(i);
			}
			group.addFace(face);
		}
		mesh.indexedGroups.add(group);
		// Every face already has normal indices here, so compile only fills the bounding box.
		mesh.compile();
		return mesh;
	}

	private static Points.Point3d unit(double x, double y, double z)
	{
		double l = Math.sqrt(x * x + y * y + z * z);
		return new Points.Point3d(x / l, y / l, z / l);
	}

	private static int middle(List<Points.Point3d> v, Map<Long, Integer> middles, int a, int b)
	{
		// The key ignores edge direction: the smaller index goes in the high 32 bits and the
		// larger in the low bits, so (3, 7) and (7, 3) map to one midpoint.
		long key = ((long) Math.min(a, b) << 32) | Math.max(a, b);
		Integer i = middles.get(key);
		if (i != null)
			return i;
		Points.Point3d p = v.get(a), q = v.get(b);
		// Normalising the sum of two unit vectors gives the point on the sphere halfway along the
		// arc between them.
		v.add(unit(p.x + q.x, p.y + q.y, p.z + q.z));
		middles.put(key, v.size() - 1);
		return v.size() - 1;
	}
}
