/*
 * Holds a project's name, ID and folder, creates its data tree when built, and keeps its
 * acquisition campaigns by key in the order they were added. The first campaign added serves as
 * the main one. The octree and indexing lookups go through that campaign or through a given key,
 * and return null when no campaign matches.
 */
package app.project;

import app.de.RvDE;
import app.group.RvGroupStructure;
import app.site.RvSiteStructure;

import campaign.RvAcquisitionCampaign;

import io.project.IRvProject;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import octree.RvPointCloudOctree;

import tuples.Matrices;

import util.indexation.RvSpatialIndexingHelper;

/**
 * A survey project: its folder, its data (groups and items), its site, and its acquisition
 * campaigns (the first one added is the main one).
 */
public class RvProject implements IRvProject
{
	public static final String DE_FOLDER = "DE";

	private final String m_name;
	private final String m_projectID;
	private final Path m_folder;
	private final RvDE m_de;
	private final RvSiteStructure m_siteStructure = new RvSiteStructure();
	/**
	 * LinkedHashMap keeps insertion order, which makes the first added campaign the main one;
	 * adding again under an existing key replaces the campaign but keeps its position.
	 */
	private final Map<String, RvAcquisitionCampaign> m_campaigns = new LinkedHashMap<>();
	private Matrices.Mat4d m_matDataToCommon;

	public RvProject(String name, String projectID, Path folder)
	{
		m_name = name;
		m_projectID = projectID;
		m_folder = folder;
		// It receives this while the constructor is still running; the other fields are already
		// set by then.
		m_de = new RvDE(this);
	}

	public String getName()
	{
		return m_name;
	}

	public String getProjectID()
	{
		return m_projectID;
	}

	public Path getFolder()
	{
		return m_folder;
	}

	/** Folder of the files of the data of the project */
	public String getDEDirectory()
	{
		// For a folder "proj" the result is "proj/DE", with the separator of the platform.
		return m_folder.resolve(DE_FOLDER).toString();
	}

	public RvDE getDE()
	{
		return m_de;
	}

	public RvGroupStructure getGroupStructure()
	{
		return m_de.getGroupStructure();
	}

	public RvSiteStructure getSiteStructure()
	{
		return m_siteStructure;
	}

	public RvSiteStructure getRelatedSiteStructure()
	{
		return m_siteStructure;
	}

	public Matrices.Mat4d getMatDataToCommon()
	{
		return m_matDataToCommon;
	}

	public void setMatDataToCommon(Matrices.Mat4d mat)
	{
		m_matDataToCommon = mat;
	}

	public void addAcquisitionCampaign(RvAcquisitionCampaign campaign)
	{
		m_campaigns.put(campaign.key(), campaign);
	}

	public RvAcquisitionCampaign getMainAcquisitionCampaign()
	{
		// Null when no campaign has been added.
		return m_campaigns.isEmpty() ? null : m_campaigns.values().iterator().next();
	}

	public String getMainAcquisitionKey()
	{
		RvAcquisitionCampaign c = getMainAcquisitionCampaign();
		return c != null ? c.key() : null;
	}

	public RvPointCloudOctree getMainCampaignOctree()
	{
		RvAcquisitionCampaign c = getMainAcquisitionCampaign();
		return c != null ? c.getOctree() : null;
	}

	public Map<String, RvAcquisitionCampaign> getAcquisitionCampaigns()
	{
		return m_campaigns;
	}

	public RvSpatialIndexingHelper getSpatialIndexingHelper(String acquisitionKey)
	{
		// A null key or a key that matches no campaign gives null instead of an exception.
		RvAcquisitionCampaign c = acquisitionKey != null ? m_campaigns.get(acquisitionKey) : null;
		return c != null ? c.spatialIndexingHelper() : null;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
