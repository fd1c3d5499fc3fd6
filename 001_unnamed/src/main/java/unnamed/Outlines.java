package unnamed;

import geometry.Point33;

import java.util.Arrays;
import java.util.List;

/** Makes the outlines of the shapes: of their points, a rectangle or circle on a plane, or a passage between two. */
public class Outlines {

	/** The outline of the points (moved by the transform where one is given); null for no points. */
	public static Outline fromPoints(List<Point33> points, geometry.Transform transform) {
		if (points == null || points.isEmpty())
			return null;
		return new Outline(List.of(transform == null ? points : GeometryUtil2.transformPoints(points, transform)));
	}

	public static Outline rectangle(Measurement plane, double width, double height) {
		return plane == null ? null : new Outline(List.of(plane.getRectangle(0, 0, 0, width, height)));
	}

	public static Outline circle(Measurement plane, double radius) {
		return plane == null ? null : new Outline(List.of(circlePoints(plane, radius)));
	}

	/** The passage from a rectangle on the first plane to one on the second: the two rings, the second one reversed where asked. */
	public static Outline rectangleBetween(Measurement from, double width, double height, Measurement to, double toWidth,
			double toHeight, boolean reversed) {
		return between(from.getRectangle(0, 0, 0, width, height), to.getRectangle(0, 0, 0, toWidth, toHeight), reversed);
	}

	public static Outline circleBetween(Measurement from, double radius, Measurement to, double toRadius, boolean reversed) {
		return between(circlePoints(from, radius), circlePoints(to, toRadius), reversed);
	}

	private static List<Point33> circlePoints(Measurement plane, double radius) {
		return Arrays.asList(ShapeFactory.circlePoints(plane, radius, ShapeElement.circleSegments));
	}

	private static Outline between(List<Point33> first, List<Point33> second, boolean reversed) {
		if (reversed)
			java.util.Collections.reverse(second = new java.util.ArrayList<Point33>(second));
		return new Outline(List.of(first, second));
	}
}
