package unnamed;

import geometry.Point32;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import zones.ExclusionZone;

/** Samples scan points by zones: those an include zone keeps and every exclude zone keeps. */
public final class SampleGenerator {

	private SampleGenerator() {
	}

	/**
	 * @param include  the zones a point must lie in one of (none: anywhere)
	 * @param points   the points, in world coordinates
	 * @param exclude  the zones that must all keep a point
	 * @param project  the project whose frame the zones are in
	 * @param step     one point of {@code step} is taken
	 * @param keepAll  whether the points the zones drop are taken too
	 * @param offset   the index of the first point taken
	 * @param filter   what a point must pass too (null: nothing)
	 * @param limit    the most points taken (0: no limit)
	 * @param factory  makes the sample of a point (in the project's frame)
	 * @param progress the progress view, whose cancelling ends the sampling (null: none)
	 * @return the samples
	 */
	public static List<Entry> generate(List<ExclusionZone> include, List<Entry> points, List<ExclusionZone> exclude, App project,
			int step, boolean keepAll, int offset, Predicate<Entry> filter, int limit, Function<Point32, Entry> factory, Config progress) {
		List<Entry> samples = new ArrayList<>();
		for (int i = offset; i < points.size() && (limit == 0 || samples.size() < limit) && !Config.isCancelled(progress); i += Math.max(step, 1)) {
			Entry point = points.get(i);
			Point32 local = ConfigKey.adjust(point.getLocation(), project);
			boolean kept = include.isEmpty() || include.stream().anyMatch(zone -> zone.keeps(local));
			kept &= exclude.stream().allMatch(zone -> zone.keeps(local));
			if ((kept || keepAll) && (filter == null || filter.test(point))) {
				samples.add(factory.apply(local));
			}
		}
		return samples;
	}
}
