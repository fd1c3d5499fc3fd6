package algo.detection;

import algo.detection.RvDetectionFactory.RvDetectionJob;

import app.project.RvProject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import octree.RvPointCloudOctreeNode;

import tuples.Points;
import tuples.Vectors;

import unnamed.Accessory;
import unnamed.Config;

import util.indexation.RvSpatialIndexingHelper;

/**
 * What a detection works with: its job (when run from the detection queue), progress view,
 * search pivot and direction, point indexes and result folder. Closing it unloads the octree
 * nodes loaded for the detection.
 */
public class RvAlgoDetectionHelper implements AutoCloseable
{
	public final RvDetectionJob job;
	public Config progressBar;
	public double progressRange = 100;
	public Path algoResultPath;
	public RvProject refProject;
	public Vectors.Vector3d searchTowards;
	protected Points.Point3d m_searchPivot;
	protected final List<RvSpatialIndexingHelper> m_sihs = new ArrayList<>();
	public final Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedOctreeNodes = new HashMap<>();
	/** What the detection reports on its way */
	public final Accessory log = new Accessory();

	public RvAlgoDetectionHelper(RvDetectionJob job)
	{
		this.job = job;
		if (job != null)
		{
			progressBar = job.progressBar;
			progressRange = job.progressRange;
			algoResultPath = job.algoResultDirectory;
			job.helper = this;
		}
	}

	/** The pivot of the search, in the data coordinates of project */
	public void setSearchPivot(Points.Point3d pivot, RvProject project)
	{
		m_searchPivot = pivot != null ? new Points.Point3d(pivot) : null;
		refProject = project;
	}

	public Points.Point3d getSearchPivot()
	{
		return m_searchPivot;
	}

	public void addSpatialIndexingHelpers(List<RvSpatialIndexingHelper> sihs)
	{
		if (sihs != null)
			m_sihs.addAll(sihs);
	}

	public List<RvSpatialIndexingHelper> getSpatialIndexingHelpers()
	{
		return m_sihs;
	}

	/** Whether the job of helper was asked to stop, or its progress view cancelled */
	public static boolean isTerminated(RvAlgoDetectionHelper helper)
	{
		return helper != null && ((helper.job != null && helper.job.isTerminated()) || Config.isCancelled(helper.progressBar));
	}

	@Override
	public void close()
	{
		RvPointCloudOctreeNode.unloadNodes(temporarilyLoadedOctreeNodes);
	}
}
