package unnamed;

import geometry.Point32;
import geometry.Point33;

/** Builds the meshes of the solid shapes. */
public class ShapeFactory {

	/** A sphere of the radius round the origin: 4 * 2^level meridians and half as many parallels. */
	public static SolidShape sphere(int level, double radius) {
		SolidShape shape = new SolidShape();
		int meridians = 4 << level;
		int parallels = meridians / 2;
		int top = shape.addVertex(new Point32(0, 0, radius));
		int bottom = shape.addVertex(new Point32(0, 0, -radius));
		int first = 2;
		for (int i = 1; i < parallels; i++) {
			double lat = Math.PI * i / parallels;
			for (int j = 0; j < meridians; j++) {
				double lon = 2 * Math.PI * j / meridians;
				shape.addVertex(new Point32(radius * Math.sin(lat) * Math.cos(lon),
						radius * Math.sin(lat) * Math.sin(lon), radius * Math.cos(lat)));
			}
		}
		for (int j = 0; j < meridians; j++) {
			int next = (j + 1) % meridians;
			shape.addTriangle(top, first + j, first + next);
			int last = first + (parallels - 2) * meridians;
			shape.addTriangle(bottom, last + next, last + j);
			for (int i = 0; i < parallels - 2; i++) {
				int a = first + i * meridians + j, b = first + i * meridians + next;
				shape.addTriangle(a, a + meridians, b + meridians);
				shape.addTriangle(a, b + meridians, b);
			}
		}
		return shape;
	}

	/** The circle of the radius round the placement's origin, in its x-y plane: count points, the first on its x axis. */
	public static Point33[] circlePoints(Measurement plane, double radius, int count) {
		Point33[] points = new Point33[count];
		for (int i = 0; i < count; i++) {
			double angle = 2 * Math.PI * i / count;
			points[i] = new Point33(plane.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0));
		}
		return points;
	}
}
