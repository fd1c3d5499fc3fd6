package algo.segmentation;

import app.project.RvProject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import tuples.Points;

import util.indexation.IRvSpatialIndexingRecord;
import util.model.RvIndexedFace;
import util.model.RvIndexedGroup;

/**
 * Points sorted into cubic voxels of a size, the voxels stored sparsely by their indices.
 */
public class RvVoxelGrid
{
	/** Number of non-empty voxels around a voxel, in a stencil */
	public static class CellWeight
	{
		private final int m_nbNeighborVoxels;

		CellWeight(int nbNeighborVoxels)
		{
			m_nbNeighborVoxels = nbNeighborVoxels;
		}

		public int nbNeighborVoxels()
		{
			return m_nbNeighborVoxels;
		}
	}

	private class Voxel implements IRvVoxel
	{
		final int ix, iy, iz;
		final List<IRvSpatialIndexingRecord> points = new ArrayList<>();
		int formId = -1;
		Object userData;

		Voxel(int ix, int iy, int iz)
		{
			this.ix = ix;
			this.iy = iy;
			this.iz = iz;
		}

		public List<IRvSpatialIndexingRecord> getPoints()
		{
			return points;
		}

		public int getFormId()
		{
			return formId;
		}

		public Object getUserData()
		{
			return userData;
		}

		public void setUserData(Object userData)
		{
			this.userData = userData;
		}

		public void addMyGeometryToPrimIndexedMesh(RvIndexedGroup group, List<Points.Point3d> vertices, Map<Points.Point3d, Integer> vertexIndex,
				boolean bAllFaces, RvVoxelForm onlyThisForm, RvVoxelGrid grid)
		{
			int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
			for (int f = 0; f < 6; f++)
			{
				Voxel n = m_voxels.get(key(ix + dirs[f][0], iy + dirs[f][1], iz + dirs[f][2]));
				if (!bAllFaces && n != null && (onlyThisForm == null || n.formId == onlyThisForm.getId()))
					continue;
				RvIndexedFace face = new RvIndexedFace();
				for (double[] c : faceCorners(f))
				{
					Points.Point3d p = new Points.Point3d((ix + c[0]) * m_voxelSize, (iy + c[1]) * m_voxelSize, (iz + c[2]) * m_voxelSize);
					Integer index = vertexIndex != null ? vertexIndex.get(p) : null;
					if (index == null)
					{
						vertices.add(p);
						index = vertices.size() - 1;
						if (vertexIndex != null)
							vertexIndex.put(p, index);
					}
					face.addVertexIndex(index);
					face.addNormalIndex(f);
				}
				group.addFace(face);
			}
		}
	}

	/** Corners (in voxel units) of face f, counter-clockwise seen from outside */
	private static double[][] faceCorners(int f)
	{
		int axis = f / 2;
		double s = f % 2 == 0 ? 1 : 0;
		double[][] quad = f % 2 == 0 ? new double[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}} : new double[][] {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
		double[][] ret = new double[4][3];
		for (int i = 0; i < 4; i++)
		{
			ret[i][axis] = s;
			ret[i][(axis + 1) % 3] = quad[i][0];
			ret[i][(axis + 2) % 3] = quad[i][1];
		}
		return ret;
	}

	private final double m_voxelSize;
	private final RvProject m_project;
	private final Map<Long, Voxel> m_voxels;
	private final Map<Integer, RvVoxelForm> m_forms = new HashMap<>();

	/**
	 * @param gridPrecision expected number of voxels along an axis, to size the storage
	 */
	public RvVoxelGrid(int gridPrecision, double voxelSize, RvProject project)
	{
		m_voxelSize = voxelSize;
		m_project = project;
		m_voxels = new LinkedHashMap<>(Math.max(16, gridPrecision * gridPrecision));
	}

	public RvVoxelGrid(int gridPrecision, double voxelSize, List<IRvSpatialIndexingRecord> points, RvProject project)
	{
		this(gridPrecision, voxelSize, project);
		if (points != null)
			addPoints(points);
	}

	public double getVoxelSize()
	{
		return m_voxelSize;
	}

	public RvProject getProject()
	{
		return m_project;
	}

	private static long key(int ix, int iy, int iz)
	{
		return ((long) (ix & 0x1FFFFF) << 42) | ((long) (iy & 0x1FFFFF) << 21) | (iz & 0x1FFFFF);
	}

	private int index(double c)
	{
		return (int) Math.floor(c / m_voxelSize);
	}

	public void addPoints(List<IRvSpatialIndexingRecord> points)
	{
		for (IRvSpatialIndexingRecord rec : points)
		{
			int ix = index(rec.getXD()), iy = index(rec.getYD()), iz = index(rec.getZD());
			m_voxels.computeIfAbsent(key(ix, iy, iz), k -> new Voxel(ix, iy, iz)).points.add(rec);
		}
	}

	/** Ends the filling of the grid: the forms found before are dropped */
	public void compile()
	{
		m_forms.clear();
		for (Voxel v : m_voxels.values())
			v.formId = -1;
	}

	/** The non-empty voxel holding the point, or null */
	public IRvVoxel getCell(double x, double y, double z)
	{
		return m_voxels.get(key(index(x), index(y), index(z)));
	}

	/** The non-empty voxel whose centre is closest to p, within range of it; null when none is */
	public IRvVoxel getClosestNonEmptyCell(Points.Point3d p, double range)
	{
		Voxel best = null;
		double bestD = range;
		for (Voxel v : m_voxels.values())
		{
			double d = Math.sqrt(Math.pow((v.ix + 0.5) * m_voxelSize - p.x, 2) + Math.pow((v.iy + 0.5) * m_voxelSize - p.y, 2)
					+ Math.pow((v.iz + 0.5) * m_voxelSize - p.z, 2));
			if (d <= bestD)
			{
				bestD = d;
				best = v;
			}
		}
		return best;
	}

	/** The non-empty voxels touching voxel (26-neighbourhood) */
	public List<IRvVoxel> getNeighbors(IRvVoxel voxel)
	{
		Voxel v = (Voxel) voxel;
		List<IRvVoxel> ret = new ArrayList<>();
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				for (int dz = -1; dz <= 1; dz++)
				{
					Voxel n = (dx | dy | dz) == 0 ? null : m_voxels.get(key(v.ix + dx, v.iy + dy, v.iz + dz));
					if (n != null)
						ret.add(n);
				}
		return ret;
	}

	/** Numbers the connected sets of non-empty voxels (26-neighbourhood) */
	public void identifyDistinctForms()
	{
		compile();
		int id = 0;
		for (Voxel start : m_voxels.values())
		{
			if (start.formId != -1)
				continue;
			RvVoxelForm form = new RvVoxelForm(id);
			m_forms.put(id, form);
			Deque<Voxel> todo = new ArrayDeque<>();
			start.formId = id;
			todo.add(start);
			while (!todo.isEmpty())
			{
				Voxel v = todo.poll();
				form.m_voxels.add(v);
				for (IRvVoxel n : getNeighbors(v))
					if (((Voxel) n).formId == -1)
					{
						((Voxel) n).formId = id;
						todo.add((Voxel) n);
					}
			}
			id++;
		}
	}

	public RvVoxelForm getForm(Integer formId)
	{
		return m_forms.get(formId);
	}

	/** Gives each voxel a CellWeight: the number of non-empty voxels in the cube of half size halfStencil around it */
	public void compileCellWeights(int halfStencil)
	{
		for (Voxel v : m_voxels.values())
		{
			int n = 0;
			for (int dx = -halfStencil; dx <= halfStencil; dx++)
				for (int dy = -halfStencil; dy <= halfStencil; dy++)
					for (int dz = -halfStencil; dz <= halfStencil; dz++)
						if (m_voxels.containsKey(key(v.ix + dx, v.iy + dy, v.iz + dz)))
							n++;
			v.userData = new CellWeight(n);
		}
	}

	public void forAllVoxels(Consumer<IRvVoxel> whatToDo)
	{
		m_voxels.values().forEach(whatToDo);
	}

	public Collection<? extends IRvVoxel> getVoxels()
	{
		return m_voxels.values();
	}

	/**
	 * The points reached by growing a region of voxels from the one closest to pivot (within
	 * neighborRadius voxels), until nbPtsNeeded points are gathered
	 * @return null when the region holds fewer points
	 */
	public static List<IRvSpatialIndexingRecord> getNeighborsUsingRegionGrowth(Points.Point3d pivot, RvProject project, int neighborRadius, double voxelSize,
			List<IRvSpatialIndexingRecord> points, int nbPtsNeeded)
	{
		RvVoxelGrid grid = new RvVoxelGrid(100, voxelSize, points, project);
		IRvVoxel start = grid.getClosestNonEmptyCell(pivot, neighborRadius * voxelSize);
		if (start == null)
			return null;
		return new RvVoxelRegionGrowthResult(grid, start).startGrowingAndGetNeighbors(nbPtsNeeded, nbPtsNeeded);
	}
}
