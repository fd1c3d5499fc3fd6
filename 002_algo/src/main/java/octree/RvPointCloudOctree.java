package octree;

import app.project.RvProject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import util.gen.RvBoundingBox;
import util.gen.RvUtil;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.RvOctreeSpatialIndexingHelper;

import view.gen.RvCanvas3D;

import volman.RegionContainer;

/**
 * Octree of the points of a cloud (see RvPointCloudOctreeNode), held in memory, with the display
 * transformer applied to points when they are drawn and the default context of the clippings.
 */
public class RvPointCloudOctree
{
	/** Smallest sampling cell allowed, which bounds the depth */
	public static final double GRANULARITY_MIN = 0.001;

	private RvPointCloudOctreeNode m_root;
	private final RvBoundingBox m_pointsBB = new RvBoundingBox();
	private int m_maxDepth;
	private RvProject m_project;
	private RvOctreeSpatialIndexingHelper m_sih;
	private Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> m_displayTransformer;
	private RvOctreeContext m_defaultContext;

	public void setProject(RvProject project)
	{
		m_project = project;
	}

	public RvProject getRelatedProject()
	{
		return m_project;
	}

	public void setSpatialIndexingHelper(RvOctreeSpatialIndexingHelper sih)
	{
		m_sih = sih;
	}

	public RvOctreeSpatialIndexingHelper getSpatialIndexingHelper()
	{
		return m_sih;
	}

	/** Replaces the content with the given points */
	public synchronized void build(List<? extends IRvMutableSpatialIndexingRecord> records)
	{
		clear();
		if (RvUtil.isNullOrEmpty(records))
			return;
		for (IRvSpatialIndexingRecord rec : records)
			m_pointsBB.add(rec);
		double size = Math.max(Math.max(m_pointsBB.lengthX(), m_pointsBB.lengthY()), Math.max(m_pointsBB.lengthZ(), GRANULARITY_MIN));
		size *= 1.0001;
		RvBoundingBox cube = new RvBoundingBox();
		cube.add(m_pointsBB.min());
		cube.add(m_pointsBB.min().x + size, m_pointsBB.min().y + size, m_pointsBB.min().z + size);
		m_maxDepth = Math.max(0, (int) Math.ceil(Math.log(size / (RvPointCloudOctreeNode.GRID * GRANULARITY_MIN)) / Math.log(2)));
		m_root = new RvPointCloudOctreeNode(null, cube, 0);
		for (IRvMutableSpatialIndexingRecord rec : records)
			m_root.insert(rec, m_maxDepth);
		m_root.compact();
		m_root.propagateTheRootToAllNodes(this);
	}

	public synchronized void clear()
	{
		m_root = null;
		m_pointsBB.min().set(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		m_pointsBB.max().set(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	public boolean hasRoot()
	{
		return m_root != null;
	}

	public RvPointCloudOctreeNode getRoot()
	{
		return m_root;
	}

	/**
	 * @param bTight box of the points; otherwise the cube of the root
	 */
	public RvBoundingBox getOctreeBoundingBox(boolean bTight)
	{
		if (bTight || m_root == null)
			return new RvBoundingBox(m_pointsBB);
		return new RvBoundingBox(m_root.getBoundingBox());
	}

	/** Depth of the deepest node */
	public int getDepthMax()
	{
		int[] max = {0};
		if (m_root != null)
			m_root.walkDescendants(n -> {
				max[0] = Math.max(max[0], n.getDepth());
				return true;
			});
		return max[0];
	}

	/** Size of the sampling cells of the nodes of a depth */
	public double getNodeGranularity(int depth)
	{
		double size = m_root != null ? m_root.getBoundingBox().lengthX() : 0;
		return size / Math.pow(2, depth) / RvPointCloudOctreeNode.GRID;
	}

	/** Shallowest depth whose sampling cells are at most voxelSize */
	public int getDepth(double voxelSize)
	{
		int d = 0;
		while (d < m_maxDepth && getNodeGranularity(d) > voxelSize)
			d++;
		return d;
	}

	private static boolean intersects(RvOctreeNode n, List<RegionContainer> volumes)
	{
		if (RvUtil.isNullOrEmpty(volumes))
			return true;
		for (RegionContainer rc : volumes)
		{
			RvBoundingBox bb = rc.getBoundingBox();
			if (bb == null || n.getBoundingBox().intersects(bb))
				return true;
		}
		return false;
	}

	/** Nodes meeting the bounding box of any volume (all nodes when there is none) */
	public Set<RvOctreeNode> getNodesIntersectingVolumes(List<RegionContainer> volumes)
	{
		return getNodesIntersectingVolumes(0, Integer.MAX_VALUE, volumes);
	}

	/** Nodes of the depths [fromDepth, toDepthIncluded] meeting the bounding box of any volume */
	public Set<RvOctreeNode> getNodesIntersectingVolumes(int fromDepth, int toDepthIncluded, List<RegionContainer> volumes)
	{
		Set<RvOctreeNode> ret = new LinkedHashSet<>();
		if (m_root == null)
			return ret;
		m_root.walkDescendants(n -> {
			if (n.getDepth() > toDepthIncluded || !intersects(n, volumes))
				return false;
			if (n.getDepth() >= fromDepth)
				ret.add(n);
			return true;
		});
		return ret;
	}

	/**
	 * Deepest nodes meeting the bounding box of any volume (none of their children meets it), with
	 * all their ancestors: a point is kept once, by the shallowest node with room, so the points
	 * of a place lie along its whole branch and nbParents (the levels read above the leaves in a
	 * cloud whose leaves hold every point) does not restrict them
	 */
	public Set<RvOctreeNode> getLeafNodesIntersectingVolumes(List<RegionContainer> volumes, int nbParents)
	{
		return getNodesIntersectingVolumes(volumes);
	}

	public Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> getCurrentDisplayPointTransformer()
	{
		return m_displayTransformer;
	}

	/** Transformer applied to the points when they are drawn, null for none */
	public void setCurrentDisplayPointTransformer(Function<IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> transformer)
	{
		m_displayTransformer = transformer;
	}

	/** Applies the display transformer to every point and has the canvasses redraw the cloud */
	public void updateAllDisplayedNodesBranchGroups(Iterable<RvCanvas3D> canvasses)
	{
		if (m_root != null && m_displayTransformer != null)
			m_root.walkDescendants(n -> {
				((RvPointCloudOctreeNode) n).forAllPoints(m_displayTransformer::apply, true);
				return true;
			});
		if (canvasses != null)
			for (RvCanvas3D canvas : canvasses)
				if (canvas.panel() != null)
					canvas.panel().onOctreeContextsChanged();
	}

	/** Context holding the clippings applied to this cloud in the views */
	public synchronized RvOctreeContext defaultContext()
	{
		if (m_defaultContext == null)
			m_defaultContext = new RvOctreeContext(this, null, false, "default context");
		return m_defaultContext;
	}

	/** All the points, in no particular order */
	public List<IRvSpatialIndexingRecord> getAllPoints()
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		if (m_root != null)
			m_root.walkDescendants(n -> {
				((RvPointCloudOctreeNode) n).forAllPoints(ret::add, true);
				return true;
			});
		return ret;
	}
}
