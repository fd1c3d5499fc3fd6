package util.indexation;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import tuples.Points;
import tuples.Vectors;

/**
 * A source of point records that can be loaded, iterated, filtered and picked.
 */
public interface IRvSpatialIndexingProvider
{
	boolean isLoaded();

	boolean canLoad();

	CompletableFuture<Boolean> loadData();

	long size();

	/** Every granularity-th record */
	Iterator<IRvSpatialIndexingRecord> iterator(int granularity);

	String name();

	default Stream<IRvSpatialIndexingRecord> stream(int granularity, boolean bParallel)
	{
		Iterator<IRvSpatialIndexingRecord> it = iterator(granularity);
		if (it == null)
			return Stream.empty();
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(it, Spliterator.ORDERED), bParallel);
	}

	/** This provider restricted to the records matching filter */
	default IRvSpatialIndexingProvider filtered(Predicate<IRvSpatialIndexingRecord> filter)
	{
		IRvSpatialIndexingProvider src = this;
		return new IRvSpatialIndexingProvider()
		{
			public boolean isLoaded()
			{
				return src.isLoaded();
			}

			public boolean canLoad()
			{
				return src.canLoad();
			}

			public CompletableFuture<Boolean> loadData()
			{
				return src.loadData();
			}

			public long size()
			{
				return src.stream(1, false).filter(filter).count();
			}

			public Iterator<IRvSpatialIndexingRecord> iterator(int granularity)
			{
				return src.stream(granularity, false).filter(filter).iterator();
			}

			public String name()
			{
				return src.name();
			}
		};
	}

	/**
	 * The record closest to the eye among those near the ray (eye, dir) at a distance along it in
	 * [distMin, distMax]: within planarThresholdAt1m of the ray, times the distance when bConic.
	 * @return null when no record qualifies
	 */
	default IRvSpatialIndexingRecord getHoveredRecord(Points.Point3d eye, Vectors.Vector3d dir, double distMin, double distMax,
			double planarThresholdAt1m, boolean bConic, Predicate<IRvSpatialIndexingRecord> conditionOnMasks,
			Predicate<IRvSpatialIndexingRecord> conditionOnCoordinates)
	{
		Vectors.Vector3d d = new Vectors.Vector3d(dir);
		d.normalize();
		IRvSpatialIndexingRecord best = null;
		double bestT = Double.POSITIVE_INFINITY;
		Iterator<IRvSpatialIndexingRecord> it = iterator(1);
		while (it != null && it.hasNext())
		{
			IRvSpatialIndexingRecord rec = it.next();
			double vx = rec.getXD() - eye.x, vy = rec.getYD() - eye.y, vz = rec.getZD() - eye.z;
			double t = vx * d.x + vy * d.y + vz * d.z;
			if (t < distMin || t > distMax || t >= bestT)
				continue;
			double px = vx - t * d.x, py = vy - t * d.y, pz = vz - t * d.z;
			double threshold = bConic ? planarThresholdAt1m * t : planarThresholdAt1m;
			if (px * px + py * py + pz * pz > threshold * threshold)
				continue;
			if ((conditionOnMasks != null && !conditionOnMasks.test(rec)) || (conditionOnCoordinates != null && !conditionOnCoordinates.test(rec)))
				continue;
			best = rec;
			bestT = t;
		}
		return best;
	}
}
