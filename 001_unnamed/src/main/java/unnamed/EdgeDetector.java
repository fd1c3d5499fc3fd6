package unnamed;

import geometry.Point2;
import geometry.Point32;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Finds the edge pixels of an image laid on a plane (its centre on the plane's origin, scale metres a pixel): pixels
 * whose brightness gradient (Sobel) passes the threshold, within the region searched round the origin.
 */
public class EdgeDetector {

	/** The edge points found (points of the world) and the centre they were searched round. */
	public static class Contour extends ArrayList<Point32> {
		private static final long serialVersionUID = 1L;
		public final Point32 center;

		Contour(Point32 center) {
			this.center = center;
		}
	}

	/** The edges within the rectangle of the size (width, height) round the plane's origin. */
	public static Contour detectRectangle(BufferedImage image, double scale, Measurement plane, double threshold,
			Object mask, Point2 size, Object hint) {
		return detect(image, scale, plane, threshold, (x, y) -> Math.abs(x) <= size.x / 2 && Math.abs(y) <= size.y / 2);
	}

	/** The edges within the circle of the radius round the plane's origin, outside the inner radius. */
	public static Contour detectCircle(BufferedImage image, double scale, Measurement plane, double threshold, Object mask,
			double radius, double innerRadius) {
		return detect(image, scale, plane, threshold, (x, y) -> {
			double r = Math.hypot(x, y);
			return r <= radius && r >= innerRadius;
		});
	}

	private interface Region {
		boolean contains(double x, double y);
	}

	private static Contour detect(BufferedImage image, double scale, Measurement plane, double threshold, Region region) {
		Contour edges = new Contour(new Point32(plane.getOrigin()));
		int w = image.getWidth(), h = image.getHeight();
		for (int py = 1; py < h - 1; py++)
			for (int px = 1; px < w - 1; px++) {
				double x = (px - 0.5 * w) * scale, y = (0.5 * h - py) * scale;
				if (!region.contains(x, y))
					continue;
				double gx = gray(image, px + 1, py - 1) + 2 * gray(image, px + 1, py) + gray(image, px + 1, py + 1)
						- gray(image, px - 1, py - 1) - 2 * gray(image, px - 1, py) - gray(image, px - 1, py + 1);
				double gy = gray(image, px - 1, py + 1) + 2 * gray(image, px, py + 1) + gray(image, px + 1, py + 1)
						- gray(image, px - 1, py - 1) - 2 * gray(image, px, py - 1) - gray(image, px + 1, py - 1);
				if (Math.hypot(gx, gy) >= threshold)
					edges.add(plane.toWorld(x, y, 0));
			}
		return edges;
	}

	/** The brightness of a pixel, 0 to 1. */
	private static double gray(BufferedImage image, int x, int y) {
		int rgb = image.getRGB(x, y);
		return (0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255)) / 255.0;
	}
}
