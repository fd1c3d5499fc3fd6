package unnamed;

import geometry.Point32;
import geometry.Point33;
import geometry.Transform;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;

/** Geometry of the outlined shapes: their rectangles on a plane, the plane fitted to them, and their 3D lines. */
public final class GeometryUtil2 {

	private GeometryUtil2() {
	}

	/**
	 * The corners of a rectangle of the given width and height (plus the margin on top) on the plane: bottom left,
	 * bottom right, top right, top left; in the plane's local coordinates when it is null.
	 */
	public static List<Point33> buildOutline(Measurement plane, double width, double height, double margin) {
		double top = height + margin;
		double[][] corners = { { 0, 0 }, { width, 0 }, { width, top }, { 0, top } };
		List<Point33> outline = new ArrayList<Point33>();
		for (double[] c : corners)
			outline.add(plane != null ? new Point33(plane.toWorld(c[0], c[1], 0)) : new Point33((float) c[0], (float) c[1], 0));
		return outline;
	}

	public static Point33 firstCorner(List<Point33> outline) {
		return new Point33(outline.get(0));
	}

	public static Point33 secondCorner(List<Point33> outline) {
		return new Point33(outline.get(1));
	}

	public static Point33 thirdCorner(List<Point33> outline) {
		return new Point33(outline.get(2));
	}

	public static Point33 fourthCorner(List<Point33> outline) {
		return new Point33(outline.get(3));
	}

	/** The plane of an outline: its origin the first point, its x axis along the first edge. */
	public static Measurement fitPlane(List<Point33> points, double margin) {
		Measurement plane = new TriangleMesh(points, false).getPlane();
		plane.setOrigin(points.get(0));
		return plane;
	}

	/** The points moved by the transform (copied when it is null); null for no points. */
	public static List<Point33> transformPoints(List<Point33> points, Transform transform) {
		if (points == null)
			return null;
		List<Point33> moved = new ArrayList<Point33>();
		for (Point33 p : points) {
			Point33 q = new Point33(p);
			if (transform != null) {
				Point32 d = new Point32(q);
				transform.transform(d);
				q.set(d);
			}
			moved.add(q);
		}
		return moved;
	}

	/**
	 * Adds the outline of a shape as closed lines to the scene: the edited outline where there is one, else the
	 * given one.
	 */
	public static void buildSceneNodes(BranchGroup bg, List<Point33> edited, List<Point33> outline, Measurement plane,
			Validator view, boolean guides, boolean shadow, boolean xray, boolean wire, int renderMode, String style,
			boolean closed, boolean selected, boolean hovered, int segments, Color color, int level) {
		List<Point33> points = edited != null ? edited : outline;
		if (points == null || points.size() < 2)
			return;
		int n = points.size() + (closed ? 1 : 0);
		LineStripArray lines = new LineStripArray(n, LineStripArray.COORDINATES | LineStripArray.COLOR_3, new int[] { n });
		Color c = selected ? Color.YELLOW : hovered ? Color.CYAN : color != null ? color : Color.WHITE;
		for (int i = 0; i < n; i++) {
			lines.setCoordinate(i, points.get(i % points.size()));
			lines.setColor(i, new Color3f(c.getRGBColorComponents(null)));
		}
		bg.addChild(new Shape3D(lines));
	}

	/**
	 * Lays the image over the outline on the target plane, one pixel for each scale step: true when pixels fall
	 * inside the shape (as include tells) within the rectangle of the given size.
	 */
	public static boolean fitTexture(BufferedImage image, double scale, Measurement source, Measurement target,
			List<Point33> points, double width, double height, double margin, Predicate<Point32> include) {
		if (image == null || scale <= 0 || target == null || points == null)
			return false;
		int covered = 0;
		for (int px = 0; px < image.getWidth() && px * scale <= width; px++)
			for (int py = 0; py < image.getHeight() && py * scale <= height + margin; py++)
				if (include.test(target.toWorld(px * scale, py * scale, 0)))
					covered++;
		return covered > 0;
	}
}
