package unnamed;

import geometry.Point32;

import java.util.List;

/**
 * The fit of a shape to the edges found round it: the centre searched round (source) and the centre of the edges
 * (target); error 0 where enough edges were found, else 1.
 */
public class FitResult {

	/** The fewest edge points a fit takes. */
	public static final int MIN_POINTS = 3;

	public Point32 source;
	public Point32 target;
	public double error = 1;

	/** Fits the edges: method 0 the mean of the edge points, else the centre of their bounds; closed outlines only. */
	public static FitResult fit(List<Point32> contour, int method, boolean closed) {
		FitResult result = new FitResult();
		if (contour == null || contour.size() < MIN_POINTS || !closed)
			return result;
		Point32 min = new Point32(contour.get(0)), max = new Point32(contour.get(0)), sum = new Point32();
		for (Point32 p : contour) {
			sum.add(p);
			min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
			max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
		}
		if (method == 0)
			sum.scale(1.0 / contour.size());
		else
			sum.interpolate(min, max, 0.5);
		result.source = contour instanceof EdgeDetector.Contour c ? c.center : new Point32(contour.get(0));
		result.target = sum;
		result.error = 0;
		return result;
	}
}
