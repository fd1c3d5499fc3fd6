package algo.segmentation;

import java.util.ArrayList;
import java.util.List;

import util.indexation.IRvSpatialIndexingRecord;

/**
 * A connected set of non-empty voxels.
 */
public class RvVoxelForm
{
	private final int m_id;
	final List<IRvVoxel> m_voxels = new ArrayList<>();

	RvVoxelForm(int id)
	{
		m_id = id;
	}

	public int getId()
	{
		return m_id;
	}

	public List<IRvVoxel> getVoxels()
	{
		return m_voxels;
	}

	/** The points of all its voxels */
	public List<IRvSpatialIndexingRecord> getPoints()
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		for (IRvVoxel v : m_voxels)
			ret.addAll(v.getPoints());
		return ret;
	}
}
