package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import geometry.Point2;
import geometry.Point3;

/**
 * Cuts points of the plane into cells of equal width along one axis, from an origin, and groups the
 * occupied cells into clusters: cells at most {@code gap} cells apart fall into the same cluster.
 */
class Cutter {

	private final Point3 origin;
	private final int size;
	private final int gap;
	private final double width;
	private final boolean vertical;
	private final Sample[] cells;
	private final Map<Integer, List<Sample>> clusters = new TreeMap<>();
	private int minCount = 1;

	/** {@code size} cells of {@code width} from {@code origin}, along y when {@code vertical}, else along x. */
	Cutter(Point3 origin, int size, int gap, double width, boolean vertical) {
		this.origin = origin;
		this.size = size;
		this.gap = gap;
		this.width = width;
		this.vertical = vertical;
		this.cells = new Sample[size];
	}

	/**
	 * Puts the points (those {@code filter} accepts, all if null) into their cells; a cell keeps at least
	 * {@code minCount} points. {@code append} keeps the points already cut; {@code clamp} puts the points
	 * beyond the ends into the end cells, where they are otherwise left out.
	 */
	void fit(List<Point2> points, int minCount, Predicate<Point2> filter, boolean append, boolean clamp) {
		this.minCount = minCount;
		if (!append)
			Arrays.fill(cells, null);
		for (Point2 p : points) {
			if (filter != null && !filter.test(p))
				continue;
			int i = (int) Math.floor((vertical ? p.y - origin.y : p.x - origin.x) / width);
			if (clamp)
				i = Math.max(0, Math.min(size - 1, i));
			if (i < 0 || i >= size)
				continue;
			if (cells[i] == null)
				cells[i] = new Sample(i);
			cells[i].getPoints().add(p);
		}
	}

	/** Drops the cells that hold fewer points than they must keep. */
	void contract() {
		for (int i = 0; i < size; i++)
			if (cells[i] != null && cells[i].getPoints().size() < minCount)
				cells[i] = null;
	}

	/** Groups the cells into clusters, numbered from 0 along the axis. */
	void optimize() {
		clusters.clear();
		int last = Integer.MIN_VALUE;
		List<Sample> cluster = null;
		for (Sample cell : cells) {
			if (cell == null)
				continue;
			if (cluster == null || cell.getPosition() - last > gap) {
				cluster = new ArrayList<>();
				clusters.put(clusters.size(), cluster);
			}
			cluster.add(cell);
			last = cell.getPosition();
		}
	}

	Map<Integer, List<Sample>> getClusters() {
		return clusters;
	}

	/** Writes a line a cluster: number, first and last cell, points, and a bar of at most {@code barWidth} marks. */
	void export(String path, int barWidth) throws IOException {
		int max = 1;
		for (List<Sample> cluster : clusters.values())
			max = Math.max(max, count(cluster));
		try (PrintWriter writer = new PrintWriter(path)) {
			for (Map.Entry<Integer, List<Sample>> e : clusters.entrySet()) {
				List<Sample> c = e.getValue();
				int n = count(c);
				writer.println(e.getKey() + "\t" + c.get(0).getPosition() + "\t" + c.get(c.size() - 1).getPosition() + "\t" + n
						+ "\t" + "#".repeat((int) Math.round((double) n * barWidth / max)));
			}
		}
	}

	private static int count(List<Sample> cluster) {
		return cluster.stream().mapToInt(s -> s.getPoints().size()).sum();
	}
}
