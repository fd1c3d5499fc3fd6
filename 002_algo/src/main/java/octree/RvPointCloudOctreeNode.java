package octree;

import algo.IRvRegion;

import demolition.RvClippingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import pov.RvLocator;

import util.gen.RvBoundingBox;
import util.indexation.IRvMutableSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord;
import util.picking.IRvPointQualityFilter;

import volman.RegionContainer;

/**
 * Octree node of a point cloud. Each point is kept by the shallowest node whose sampling grid
 * (GRID cells per side) has no point yet in its cell, so every depth holds an even subsample and
 * all the nodes together hold every point once. The nodes are kept in memory.
 */
public class RvPointCloudOctreeNode extends RvOctreeNode
{
	public static final int GRID = 16;

	private final List<IRvMutableSpatialIndexingRecord> m_points = new ArrayList<>();
	private Set<Integer> m_occupiedCells = new HashSet<>();
	private RvPointCloudOctree m_octree;

	public RvPointCloudOctreeNode(RvPointCloudOctreeNode parent, RvBoundingBox cube, int depth)
	{
		super(parent, cube, depth);
	}

	public RvPointCloudOctree getOctree()
	{
		return m_octree;
	}

	public int nbPoints()
	{
		return m_points.size();
	}

	/** Sets octree as the octree of this node and of its descendants */
	public void propagateTheRootToAllNodes(RvPointCloudOctree octree)
	{
		walkDescendants(n -> {
			((RvPointCloudOctreeNode) n).m_octree = octree;
			return true;
		});
	}

	/** Stores rec in this node or, when its sampling cell is taken, in a descendant (down to maxDepth) */
	void insert(IRvMutableSpatialIndexingRecord rec, int maxDepth)
	{
		RvPointCloudOctreeNode node = this;
		while (true)
		{
			double size = node.m_bb.lengthX();
			int ix = cellIndex(rec.getXD() - node.m_bb.min().x, size, GRID);
			int iy = cellIndex(rec.getYD() - node.m_bb.min().y, size, GRID);
			int iz = cellIndex(rec.getZD() - node.m_bb.min().z, size, GRID);
			if (node.m_depth >= maxDepth || node.m_occupiedCells.add((ix * GRID + iy) * GRID + iz))
			{
				node.m_points.add(rec);
				return;
			}
			int octant = (ix >= GRID / 2 ? 1 : 0) | (iy >= GRID / 2 ? 2 : 0) | (iz >= GRID / 2 ? 4 : 0);
			if (node.m_children == null)
				node.m_children = new RvOctreeNode[8];
			if (node.m_children[octant] == null)
			{
				double h = size / 2;
				RvBoundingBox bb = new RvBoundingBox();
				double x = node.m_bb.min().x + ((octant & 1) != 0 ? h : 0);
				double y = node.m_bb.min().y + ((octant & 2) != 0 ? h : 0);
				double z = node.m_bb.min().z + ((octant & 4) != 0 ? h : 0);
				bb.add(x, y, z);
				bb.add(x + h, y + h, z + h);
				node.m_children[octant] = new RvPointCloudOctreeNode(node, bb, node.m_depth + 1);
			}
			node = (RvPointCloudOctreeNode) node.m_children[octant];
		}
	}

	/** Frees the sampling grids once the tree is built */
	void compact()
	{
		walkDescendants(n -> {
			((RvPointCloudOctreeNode) n).m_occupiedCells = null;
			return true;
		});
	}

	private static int cellIndex(double offset, double size, int nb)
	{
		return Math.max(0, Math.min(nb - 1, (int) (offset / size * nb)));
	}

	/**
	 * Nodes are kept in memory, so no node is ever loaded for a query: this only empties the map
	 * of the nodes loaded temporarily.
	 */
	public static void unloadNodes(Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes)
	{
		if (temporarilyLoadedNodes != null)
			temporarilyLoadedNodes.clear();
	}

	/** Calls whatToDo on each point of this node */
	public void forAllPoints(Consumer<IRvSpatialIndexingRecord> whatToDo, boolean bLoadIfNeeded)
	{
		for (IRvSpatialIndexingRecord rec : m_points)
			whatToDo.accept(rec);
	}

	/** The points of this node, mapped */
	public List<IRvSpatialIndexingRecord> getPoints(Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper)
	{
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>(m_points.size());
		for (IRvSpatialIndexingRecord rec : m_points)
			ret.add(mapper != null ? mapper.apply(rec) : rec);
		return ret;
	}

	private Predicate<IRvSpatialIndexingRecord> predicate(boolean bFilteredWithMask, int mask, RvLocator locator, List<RegionContainer> inside,
			IRvRegion.IntersectMode mode, List<RegionContainer> outside, Predicate<IRvSpatialIndexingRecord> layerPredicate)
	{
		return RvClippingManager.getPointPredicate(inside, outside, mode,
				RvClippingManager.getLayerAndMaskPredicate(layerPredicate, locator, bFilteredWithMask, mask));
	}

	/**
	 * Every granularity-th point of this node matching the mask, the locator's layer, the
	 * volumes and the layer predicate, mapped by mapper (when not null)
	 */
	public List<IRvSpatialIndexingRecord> getPoints(int granularity, boolean bFilteredWithMask, int mask,
			Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper, boolean bOnlyIfLoaded, boolean bOnlyDisplayed,
			RvLocator locator, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes, List<RegionContainer> inside,
			IRvRegion.IntersectMode mode, List<RegionContainer> outside, Predicate<IRvSpatialIndexingRecord> layerPredicate)
	{
		Predicate<IRvSpatialIndexingRecord> p = predicate(bFilteredWithMask, mask, locator, inside, mode, outside, layerPredicate);
		List<IRvSpatialIndexingRecord> ret = new ArrayList<>();
		int step = Math.max(1, granularity);
		for (int i = 0; i < m_points.size(); i += step)
		{
			IRvSpatialIndexingRecord rec = m_points.get(i);
			if (p == null || p.test(rec))
				ret.add(mapper != null ? mapper.apply(rec) : rec);
		}
		return ret;
	}

	public List<IRvSpatialIndexingRecord> getPoints(int granularity, boolean bFilteredWithMask, int mask, boolean bOnlyIfLoaded, boolean bOnlyDisplayed,
			RvLocator locator, List<RegionContainer> inside, IRvRegion.IntersectMode mode, List<RegionContainer> outside,
			Predicate<IRvSpatialIndexingRecord> layerPredicate)
	{
		return getPoints(granularity, bFilteredWithMask, mask, null, bOnlyIfLoaded, bOnlyDisplayed, locator, null, inside, mode, outside, layerPredicate);
	}

	/** Points of this node inside the isolation volumes and outside the exclusion volumes of context, on its layers */
	public List<IRvSpatialIndexingRecord> getPoints(RvOctreeContext context, int granularity,
			Function<? super IRvSpatialIndexingRecord, IRvSpatialIndexingRecord> mapper, boolean bOnlyIfLoaded, boolean bOnlyDisplayed,
			RvLocator locator, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes)
	{
		return getPoints(granularity, false, 0, mapper, bOnlyIfLoaded, bOnlyDisplayed, locator, temporarilyLoadedNodes, context.getIsolationVolumes(),
				IRvRegion.IntersectMode.UNION, context.getExclusionVolumes(), context.getLayerPredicate());
	}

	/** Calls whatToDo on each point of this node matching the filters, in parallel when asked */
	public void forEachRecord(Consumer<IRvSpatialIndexingRecord> whatToDo, boolean bFilteredWithMask, int mask, boolean bOnlyIfLoaded,
			boolean bOnlyDisplayed, RvLocator locator, Map<RvPointCloudOctreeNode, RvPointCloudOctreeNode> temporarilyLoadedNodes,
			List<RegionContainer> inside, IRvRegion.IntersectMode mode, List<RegionContainer> outside,
			Predicate<IRvSpatialIndexingRecord> layerPredicate, boolean bParallelWhenPossible)
	{
		Predicate<IRvSpatialIndexingRecord> p = predicate(bFilteredWithMask, mask, locator, inside, mode, outside, layerPredicate);
		(bParallelWhenPossible ? m_points.parallelStream() : m_points.stream()).filter(rec -> p == null || p.test(rec)).forEach(whatToDo);
	}

	/**
	 * The point of this node or its descendants closest to the eye among those within the pick
	 * radius of the ray, at a distance along it within the range and matching the filters
	 * @return null when there is none
	 */
	public IRvSpatialIndexingRecord getPickedPoint(PickPointCloudParameters params, IRvPointQualityFilter qualityFilter, RvLocator locator,
			List<RegionContainer> inside, IRvRegion.IntersectMode mode, List<RegionContainer> outside,
			Predicate<IRvSpatialIndexingRecord> layerPredicate)
	{
		Predicate<IRvSpatialIndexingRecord> p = predicate(params.bFilteredWithMask, params.mask, locator, inside, mode, outside, layerPredicate);
		IRvSpatialIndexingRecord[] best = new IRvSpatialIndexingRecord[1];
		double[] bestT = {Double.POSITIVE_INFINITY};
		double ex = params.ray.eye.x, ey = params.ray.eye.y, ez = params.ray.eye.z;
		double dx = params.ray.direction.x, dy = params.ray.direction.y, dz = params.ray.direction.z;
		walkDescendants(n -> {
			RvBoundingBox bb = n.getBoundingBox();
			double cx = (bb.min().x + bb.max().x) / 2 - ex, cy = (bb.min().y + bb.max().y) / 2 - ey, cz = (bb.min().z + bb.max().z) / 2 - ez;
			double t = cx * dx + cy * dy + cz * dz;
			double r = bb.getBoundingRadius();
			double d2 = (cx - t * dx) * (cx - t * dx) + (cy - t * dy) * (cy - t * dy) + (cz - t * dz) * (cz - t * dz);
			double reach = r + params.radiusAt(Math.max(0, t + r));
			if (d2 > reach * reach || t + r < params.distanceMin || t - r > Math.min(params.distanceMax, bestT[0]))
				return false;
			for (IRvSpatialIndexingRecord rec : ((RvPointCloudOctreeNode) n).m_points)
			{
				double vx = rec.getXD() - ex, vy = rec.getYD() - ey, vz = rec.getZD() - ez;
				double tr = vx * dx + vy * dy + vz * dz;
				if (tr < params.distanceMin || tr > params.distanceMax || tr >= bestT[0])
					continue;
				double px = vx - tr * dx, py = vy - tr * dy, pz = vz - tr * dz;
				double radius = params.radiusAt(tr);
				if (px * px + py * py + pz * pz > radius * radius)
					continue;
				if ((p != null && !p.test(rec)) || (qualityFilter != null && !qualityFilter.accept(rec)))
					continue;
				best[0] = rec;
				bestT[0] = tr;
			}
			return true;
		});
		return best[0];
	}
}
