package campaign;

import octree.RvPointCloudOctree;

import util.indexation.RvSpatialIndexingHelper;

/**
 * An acquisition campaign of a project: its key and the index of its points.
 */
public class RvAcquisitionCampaign
{
	private final String m_key;
	private final RvSpatialIndexingHelper m_sih;

	public RvAcquisitionCampaign(String key, RvSpatialIndexingHelper sih)
	{
		m_key = key;
		m_sih = sih;
	}

	public String key()
	{
		return m_key;
	}

	public RvSpatialIndexingHelper spatialIndexingHelper()
	{
		return m_sih;
	}

	public RvPointCloudOctree getOctree()
	{
		return m_sih != null ? m_sih.getOctree() : null;
	}
}
