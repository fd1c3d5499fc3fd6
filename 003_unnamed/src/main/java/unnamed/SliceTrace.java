package unnamed;

import java.util.List;

import tuples.Points;

/**
 * The principal axes of points of a plane: the first, along which they spread most, and the second across it,
 * each as a segment through their barycentre that spans them.
 */
public class SliceTrace {
	private final Points.Point2d[] first = new Points.Point2d[2];
	private final Points.Point2d[] second = new Points.Point2d[2];
	private final Points.Point2d direction;

	public SliceTrace(List<Points.Point2d> points) {
		double mx = 0, my = 0;
		for (Points.Point2d p : points) {
			mx += p.x / points.size();
			my += p.y / points.size();
		}
		double sxx = 0, syy = 0, sxy = 0;
		for (Points.Point2d p : points) {
			sxx += (p.x - mx) * (p.x - mx);
			syy += (p.y - my) * (p.y - my);
			sxy += (p.x - mx) * (p.y - my);
		}
		double a = 0.5 * Math.atan2(2 * sxy, sxx - syy);
		direction = new Points.Point2d(Math.cos(a), Math.sin(a));
		span(points, mx, my, direction.x, direction.y, first);
		span(points, mx, my, -direction.y, direction.x, second);
	}

	/** Sets ends to the segment along (ux, uy) through (mx, my) that spans the points */
	private static void span(List<Points.Point2d> points, double mx, double my, double ux, double uy, Points.Point2d[] ends) {
		double min = 0, max = 0;
		for (Points.Point2d p : points) {
			double t = (p.x - mx) * ux + (p.y - my) * uy;
			min = Math.min(min, t);
			max = Math.max(max, t);
		}
		ends[0] = new Points.Point2d(mx + min * ux, my + min * uy);
		ends[1] = new Points.Point2d(mx + max * ux, my + max * uy);
	}

	/** The unit direction of the first axis */
	public Points.Point2d center() {
		return direction;
	}

	public Points.Point2d firstStart() {
		return first[0];
	}

	public Points.Point2d firstEnd() {
		return first[1];
	}

	public Points.Point2d secondStart() {
		return second[0];
	}

	public Points.Point2d secondEnd() {
		return second[1];
	}
}
