package demolition;

import algo.IRvRegion;

import app.deitem.RvDEItem;

import java.util.List;
import java.util.function.Predicate;

import pov.RvLocator;

import util.gen.RvUtil;
import util.indexation.IRvSpatialIndexingRecord;

import volman.RegionContainer;

/**
 * Builds the point predicates of clippings: inside or outside volumes, near an item, on a layer.
 */
public class RvClippingManager
{
	/** The part a volume plays in a clipping */
	public enum ClippingState
	{
		NONE,
		ISOLATE,
		EXCLUDE
	}

	/** Shared predicate that no point passes; callers test it by identity to skip work */
	public static final Predicate<IRvSpatialIndexingRecord> predicateAlwaysFalse = rec -> false;

	/**
	 * Points inside the inside volumes (any or all of them, after mode) and outside every outside
	 * volume, then matching extra
	 * @return null when nothing restricts the points
	 */
	public static Predicate<IRvSpatialIndexingRecord> getPointPredicate(List<RegionContainer> inside, List<RegionContainer> outside,
			IRvRegion.IntersectMode mode, Predicate<IRvSpatialIndexingRecord> extra)
	{
		if (RvUtil.isNullOrEmpty(inside) && RvUtil.isNullOrEmpty(outside))
			return extra;
		return rec -> {
			double x = rec.getXD(), y = rec.getYD(), z = rec.getZD();
			if (!RvUtil.isNullOrEmpty(inside))
			{
				boolean bUnion = mode != IRvRegion.IntersectMode.INTERSECTION;
				boolean bIn = !bUnion;
				for (RegionContainer rc : inside)
				{
					boolean c = rc.contains(x, y, z);
					if (bUnion && c)
					{	bIn = true; break; }
					if (!bUnion && !c)
					{	bIn = false; break; }
				}
				if (!bIn)
					return false;
			}
			if (outside != null)
				for (RegionContainer rc : outside)
					if (rc.contains(x, y, z))
						return false;
			return extra == null || extra.test(rec);
		};
	}

	/**
	 * Points of the layer predicate, of the locator's layer and, when bFilteredWithMask, with a
	 * flag of mask
	 * @return null when nothing restricts the points
	 */
	public static Predicate<IRvSpatialIndexingRecord> getLayerAndMaskPredicate(Predicate<IRvSpatialIndexingRecord> layerPredicate, RvLocator locator,
			boolean bFilteredWithMask, int mask)
	{
		Predicate<IRvSpatialIndexingRecord> ret = layerPredicate;
		if (locator != null)
		{
			int id = locator.id();
			Predicate<IRvSpatialIndexingRecord> p = rec -> rec.getId() == id;
			ret = ret == null ? p : ret.and(p);
		}
		if (bFilteredWithMask)
		{
			Predicate<IRvSpatialIndexingRecord> p = rec -> rec.isAnyFieldTrue(mask);
			ret = ret == null ? p : ret.and(p);
		}
		return ret;
	}

	/** Points within threshold of the surface of item */
	public static Predicate<IRvSpatialIndexingRecord> getPointPredicateWithinDistance(RvDEItem item, double threshold)
	{
		return rec -> Math.abs(item.distanceToSigned_raw(rec.getCoordsD())) <= threshold;
	}

	/** Points within neighborhood of the surface of item whose signed distance (outside > 0) is at most threshold */
	public static Predicate<IRvSpatialIndexingRecord> getPointPredicateWithinSignedDistance(RvDEItem item, double neighborhood, double threshold)
	{
		return rec -> {
			double d = item.distanceToSigned_raw(rec.getCoordsD());
			return Math.abs(d) <= neighborhood && d <= threshold;
		};
	}

	/** Points within neighborhood of the surface of item whose signed distance (outside > 0) exceeds threshold */
	public static Predicate<IRvSpatialIndexingRecord> getPointPredicateFartherFromSignedDistance(RvDEItem item, double neighborhood, double threshold)
	{
		return rec -> {
			double d = item.distanceToSigned_raw(rec.getCoordsD());
			return Math.abs(d) <= neighborhood && d > threshold;
		};
	}
}
