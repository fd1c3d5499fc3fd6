package octree;

import algo.IRvRegion;

import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.RvClippingManager.ClippingState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import util.indexation.IRvSpatialIndexingRecord;

import view.gen.RvCanvas3D;

import volman.RegionContainer;

/**
 * Clippings applied to an octree: the volumes that isolate points, those that exclude them, and
 * the layers shown.
 */
public class RvOctreeContext
{
	private final RvPointCloudOctree m_octree;
	private final RvCanvas3D m_canvas;
	private final boolean m_bTemporary;
	private final String m_name;
	private final List<RegionContainer> m_isolationVolumes = new ArrayList<>();
	private final List<RegionContainer> m_exclusionVolumes = new ArrayList<>();
	private Predicate<IRvSpatialIndexingRecord> m_layerPredicate;

	/**
	 * @param canvas the view this context is shown in, null for none
	 * @param bTemporary context of a single computation
	 */
	public RvOctreeContext(RvPointCloudOctree octree, RvCanvas3D canvas, boolean bTemporary, String name)
	{
		m_octree = octree;
		m_canvas = canvas;
		m_bTemporary = bTemporary;
		m_name = name;
	}

	public RvPointCloudOctree getOctree()
	{
		return m_octree;
	}

	public RvProject getProject()
	{
		return m_octree != null ? m_octree.getRelatedProject() : null;
	}

	public synchronized List<RegionContainer> getIsolationVolumes()
	{
		return new ArrayList<>(m_isolationVolumes);
	}

	public synchronized List<RegionContainer> getExclusionVolumes()
	{
		return new ArrayList<>(m_exclusionVolumes);
	}

	public Predicate<IRvSpatialIndexingRecord> getLayerPredicate()
	{
		return m_layerPredicate;
	}

	public void setLayerPredicate(Predicate<IRvSpatialIndexingRecord> layerPredicate)
	{
		m_layerPredicate = layerPredicate;
	}

	/**
	 * Adds item as a volume that isolates or excludes the points (NONE adds nothing)
	 * @param project the project in whose coordinates the item is given
	 */
	public synchronized void addVolumeClipping(RvDEItem item, RvProject project, ClippingState state)
	{
		RegionContainer rc = new RegionContainer(item, state, RvProjectManager.getTransitionMatrix(getProject(), project));
		if (state == ClippingState.ISOLATE)
			m_isolationVolumes.add(rc);
		else if (state == ClippingState.EXCLUDE)
			m_exclusionVolumes.add(rc);
	}

	public synchronized void removeVolumeClipping(RvDEItem item)
	{
		m_isolationVolumes.removeIf(rc -> rc.getItem() == item);
		m_exclusionVolumes.removeIf(rc -> rc.getItem() == item);
	}

	/** Points of the octree inside item and allowed by this context, mapped */
	public List<IRvSpatialIndexingRecord> getPointsInsideVolume(RvDEItem item, Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		if (m_octree == null)
			return ret;
		List<RegionContainer> isolationVolumes;
		List<RegionContainer> exclusionVolumes;
		synchronized (this)
		{
			isolationVolumes = new ArrayList<>(m_isolationVolumes);
			exclusionVolumes = new ArrayList<>(m_exclusionVolumes);
		}
		List<RegionContainer> vol = List.of(new RegionContainer(item, ClippingState.ISOLATE, RvProjectManager.getTransitionMatrix(getProject(), item.getRelatedProject())));
		for (RvOctreeNode node : m_octree.getNodesIntersectingVolumes(vol))
		{
			for (IRvSpatialIndexingRecord rec : ((RvPointCloudOctreeNode) node).getPoints(1, false, 0, null, false, false, null, null, isolationVolumes,
					IRvRegion.IntersectMode.UNION, exclusionVolumes, m_layerPredicate))
				if (vol.get(0).contains(rec.getXD(), rec.getYD(), rec.getZD()))
					ret.add(mapper != null ? mapper.apply(rec) : rec);
		}
		return ret;
	}

	/** Excludes the points inside item from the views of the cloud of its project */
	public static void addExclusionVolumeToDefaultContext(RvDEItem item)
	{
		RvProject project = item.getRelatedProject();
		RvPointCloudOctree octree = project != null ? project.getMainCampaignOctree() : null;
		if (octree != null)
			octree.defaultContext().addVolumeClipping(item, project, ClippingState.EXCLUDE);
	}

	@Override
	public String toString()
	{
		return m_name + (m_bTemporary ? " (temporary)" : "") + (m_canvas != null ? " in " + m_canvas : "");
	}
}
