package unnamed;

import geometry.Point32;
import geometry.Transform;
import geometry.Vector3;

import java.util.List;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3f;

/** Finds what of a shape lies under a pixel of a 3D view. */
public final class PickUtil {

	private PickUtil() {
	}

	/** The pixel position of a world point (optionally moved by a transform first) in the view. */
	static Point32 toPixel(Point32 p, Transform transform, Validator view) {
		Point32 world = new Point32(p);
		if (transform != null)
			transform.transform(world);
		Point32 pixel = new Point32();
		view.transform(new Vector3(world), pixel, new Vector3(), null);
		return pixel;
	}

	/**
	 * The index of the point nearest the pixel (x, y) within maxDist pixels, or -1.
	 * @param nearest whether to look for the nearest point rather than take the first one in range
	 */
	public static int pickPoint(int x, int y, List<Point32> points, Transform transform, boolean nearest, Validator view,
			double maxDist) {
		int found = -1;
		double best = maxDist;
		for (int i = 0; i < points.size(); i++) {
			Point32 pixel = toPixel(points.get(i), transform, view);
			double d = Math.hypot(pixel.x - x, pixel.y - y);
			if (d <= best) {
				found = i;
				if (!nearest)
					break;
				best = d;
			}
		}
		return found;
	}

	/** The index of the point nearest the pixel (x, y) and its distance in pixels, where one lies within maxDist; else null. */
	public static Pair<Integer, Double> nearest(int x, int y, List<? extends Tuple3f> points, Transform transform,
			Validator view, double maxDist) {
		Pair<Integer, Double> found = null;
		for (int i = 0; points != null && i < points.size(); i++) {
			Point32 pixel = toPixel(new Point32(points.get(i)), transform, view);
			double d = Math.hypot(pixel.x - x, pixel.y - y);
			if (d <= maxDist && (found == null || d < found.getValue()))
				found = new Pair<Integer, Double>(i, d);
		}
		return found;
	}

	/** The index i of the edge from point i to the next (the last closes the loop) nearest the pixel within maxDist, or -1. */
	public static int pickEdge(int x, int y, List<Point32> points, Transform transform, Validator view, double maxDist) {
		int found = -1;
		double best = maxDist;
		int n = points.size();
		for (int i = 0; n > 1 && i < n; i++) {
			Point32 a = toPixel(points.get(i), transform, view);
			Point32 b = toPixel(points.get((i + 1) % n), transform, view);
			double dx = b.x - a.x, dy = b.y - a.y;
			double len2 = dx * dx + dy * dy;
			double t = len2 > 0 ? Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len2)) : 0;
			double d = Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
			if (d <= best) {
				best = d;
				found = i;
			}
		}
		return found;
	}
}
