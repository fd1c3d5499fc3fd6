package algo.segmentation.poc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds straight segments in the filled cells of a grid: the connected sets of cells
 * (8-neighbourhood) that are elongated enough.
 */
public class SegmentDetection
{
	/** Smallest ratio of the length to the width of a set of cells to be a segment */
	public static final double ELONGATION_MIN = 4;

	/**
	 * @param cells flat indices (row * width + column) of the filled cells
	 * @return the indices of the cells of each segment
	 */
	public static List<List<Integer>> detectSegments(List<Integer> cells, int width)
	{
		List<List<Integer>> ret = new ArrayList<>();
		Set<Integer> todo = new HashSet<>(cells);
		while (!todo.isEmpty())
		{
			int seed = todo.iterator().next();
			todo.remove(seed);
			List<Integer> comp = new ArrayList<>();
			Deque<Integer> queue = new ArrayDeque<>();
			queue.add(seed);
			while (!queue.isEmpty())
			{
				int c = queue.poll();
				comp.add(c);
				int cx = c % width, cy = c / width;
				for (int dx = -1; dx <= 1; dx++)
					for (int dy = -1; dy <= 1; dy++)
					{
						int nx = cx + dx, ny = cy + dy;
						int n = ny * width + nx;
						if (nx >= 0 && nx < width && ny >= 0 && todo.remove(n))
							queue.add(n);
					}
			}
			if (comp.size() >= 2 && elongation(comp, width) >= ELONGATION_MIN)
				ret.add(comp);
		}
		return ret;
	}

	/** Ratio of the largest to the smallest spread of the cells (principal axes) */
	private static double elongation(List<Integer> comp, int width)
	{
		double mx = 0, my = 0;
		for (int c : comp)
		{
			mx += c % width;
			my += c / width;
		}
		mx /= comp.size();
		my /= comp.size();
		double sxx = 0, syy = 0, sxy = 0;
		for (int c : comp)
		{
			double dx = c % width - mx, dy = c / width - my;
			sxx += dx * dx;
			syy += dy * dy;
			sxy += dx * dy;
		}
		double tr = sxx + syy, det = sxx * syy - sxy * sxy;
		double l1 = tr / 2 + Math.sqrt(Math.max(0, tr * tr / 4 - det)), l2 = tr / 2 - Math.sqrt(Math.max(0, tr * tr / 4 - det));
		return Math.sqrt(l1 / Math.max(l2, 1.0 / 12));
	}
}
