package algo.segmentation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.indexation.IRvSpatialIndexingRecord;

/**
 * Region of touching non-empty voxels grown from a voxel, breadth first.
 */
public class RvVoxelRegionGrowthResult
{
	private final RvVoxelGrid m_grid;
	private final IRvVoxel m_start;

	public RvVoxelRegionGrowthResult(RvVoxelGrid grid, IRvVoxel start)
	{
		m_grid = grid;
		m_start = start;
	}

	/**
	 * Grows until the voxels reached hold nbPtsWanted points, or nothing more can be reached
	 * @return their points, null when fewer than nbPtsNeeded
	 */
	public List<IRvSpatialIndexingRecord> startGrowingAndGetNeighbors(int nbPtsWanted, int nbPtsNeeded)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		Set<IRvVoxel> seen = new HashSet<>();
		Deque<IRvVoxel> todo = new ArrayDeque<>();
		todo.add(m_start);
		seen.add(m_start);
		while (!todo.isEmpty() && ret.size() < nbPtsWanted)
		{
			IRvVoxel v = todo.poll();
			ret.addAll(v.getPoints());
			for (IRvVoxel n : m_grid.getNeighbors(v))
				if (seen.add(n))
					todo.add(n);
		}
		return ret.size() < nbPtsNeeded ? null : ret;
	}
}
