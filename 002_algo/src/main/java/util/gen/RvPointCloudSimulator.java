package util.gen;

import java.util.ArrayList;
import java.util.List;

import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;

/**
 * Collects the points simulated on the surfaces of a model, sampled at a voxel size.
 */
public class RvPointCloudSimulator
{
	private final double m_voxelSize;
	private final List<IRvSpatialIndexingRecord> m_records = new ArrayList<>();

	public RvPointCloudSimulator(double voxelSize)
	{
		m_voxelSize = voxelSize;
	}

	public double getVoxelSize()
	{
		return m_voxelSize;
	}

	public synchronized void register(IRvMutableSpatialIndexingRecord rec)
	{
		m_records.add(rec);
	}

	public List<IRvSpatialIndexingRecord> getRecords()
	{
		return m_records;
	}
}
