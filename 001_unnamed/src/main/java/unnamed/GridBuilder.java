package unnamed;

import geometry.Point32;

import java.util.ArrayList;
import java.util.List;

import zones.ExclusionZone;

/** A grid of cubic cells over a box: the cells whose centres every include zone keeps and no exclude zone drops. */
public class GridBuilder {

	/** The number of cells a grid has along the diameter of the sphere it is built for. */
	private static final int CELLS = 16;

	private double[] bounds;
	private final List<Point32> cells = new ArrayList<>();

	/** The box around a sphere: min x, y, z then max x, y, z. */
	public static double[] bounds(double x, double y, double z, double radius) {
		return new double[] { x - radius, y - radius, z - radius, x + radius, y + radius, z + radius };
	}

	/** The size of the cells of a grid over a sphere of the given radius. */
	public static double cellSize(double radius) {
		return 2 * radius / CELLS;
	}

	public void setBounds(double[] bounds) {
		this.bounds = bounds;
	}

	/** Fills the grid with the centres of the cells (each cell split subdivisions times per axis) that the zones keep. */
	public void build(List<Loader> partitions, List<ExclusionZone> include, List<ExclusionZone> exclude, boolean underlying,
			int subdivisions, double cellSize) {
		cells.clear();
		double step = cellSize / Math.max(1, subdivisions);
		for (double x = bounds[0] + step / 2; x < bounds[3]; x += step)
			for (double y = bounds[1] + step / 2; y < bounds[4]; y += step)
				for (double z = bounds[2] + step / 2; z < bounds[5]; z += step) {
					Point32 p = new Point32(x, y, z);
					if (include.stream().allMatch(zone -> zone.keeps(p)) && exclude.stream().allMatch(zone -> zone.keeps(p)))
						cells.add(p);
				}
	}

	public List<Point32> getCells() {
		return cells;
	}
}
