package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Point3f;

/** A grid of cubic cells over shapes, to find the shapes near a point. */
class ShapeIndex
{
	private final double cellSize;
	private final Point3f origin;
	private final Map<List<Long>, ShapeCell> cells = new HashMap<>();

	/** @param origin a corner of the grid, null for the zero point */
	ShapeIndex(List<Shape> shapes, double cellSize, Point3f origin)
	{
		this.cellSize = cellSize;
		this.origin = origin != null ? origin : new Point3f();
		for (Shape shape : shapes)
		{
			if (shape.getPoints().isEmpty())
				continue;
			long[] min = { Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE };
			long[] max = { Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE };
			for (Point3f p : shape.getPoints())
			{
				long[] cell = cellOf(p.x, p.y, p.z);
				for (int i = 0; i < 3; i++)
				{
					min[i] = Math.min(min[i], cell[i]);
					max[i] = Math.max(max[i], cell[i]);
				}
			}
			for (long x = min[0]; x <= max[0]; x++)
				for (long y = min[1]; y <= max[1]; y++)
					for (long z = min[2]; z <= max[2]; z++)
						cells.computeIfAbsent(List.of(x, y, z), k -> new ShapeCell()).shapes.add(shape);
		}
	}

	private long[] cellOf(double x, double y, double z)
	{
		return new long[] { (long) Math.floor((x - origin.x) / cellSize), (long) Math.floor((y - origin.y) / cellSize),
				(long) Math.floor((z - origin.z) / cellSize) };
	}

	/** @return the cell of the point, none when no shape reaches it */
	List<ShapeCell> query(double x, double y, double z)
	{
		long[] cell = cellOf(x, y, z);
		ShapeCell found = cells.get(List.of(cell[0], cell[1], cell[2]));
		return found == null ? Collections.emptyList() : Collections.singletonList(found);
	}
}
