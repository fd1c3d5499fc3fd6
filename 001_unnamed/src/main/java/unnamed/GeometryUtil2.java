package unnamed;

import geometry.Point22;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.Appearance;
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

	/** The points (of a saved state) moved by the transform (copied when it is null); null for no points. */
	public static List<Point33> transformPoints(List<?> points, Transform transform) {
		if (points == null)
			return null;
		List<Point33> moved = new ArrayList<Point33>();
		for (Object p : points) {
			Point33 q = new Point33((org.jogamp.vecmath.Tuple3f) p);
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
	 * Adds the marker of a plane to the scene: a cross along its x and y axes, size long each way, in the colour the
	 * role (selected, hovered, else the given) gives the style in the view; a width over 1 draws thick lines.
	 */
	public static void addMarker(BranchGroup bg, Validator view, Measurement plane, double size, int width, String style,
			Color color, boolean selected, boolean hovered, String viewKey) {
		if (plane == null)
			return;
		for (int axis = 0; axis < 2; axis++) {
			List<Point33> line = new java.util.ArrayList<Point33>();
			line.add(new Point33(plane.toWorld(axis == 0 ? -size : 0, axis == 1 ? -size : 0, 0)));
			line.add(new Point33(plane.toWorld(axis == 0 ? size : 0, axis == 1 ? size : 0, 0)));
			LineBuilder.addLines(bg, line, color, style, false, true, 0, width > 1, view, selected, hovered, false, viewKey);
		}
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

	/** Adds a panel to the scene: the rectangle of its width and height on its frame, as closed lines. */
	public static boolean buildPanelScene(BranchGroup bg, Measurement plane, Measurement frame, double width, double height,
			double depth, double outerWidth, double outerHeight, double outerDepth, Validator view, boolean flat,
			boolean solid, boolean mesh, boolean triangulated, Appearance appearance, String key, boolean textured,
			boolean filled, boolean outlined, int segments, Color color, int selected, String type, int thickness) {
		if (frame == null)
			return false;
		buildSceneNodes(bg, null, frame.getRectangle(0, 0, 0, width, height), plane, view, false, false, false, true, 0, key,
				true, selected >= 0, false, segments, color, -1);
		return true;
	}

	/**
	 * The size of a panel set in a parent panel (a window in a wall): its width and height, and where its centre
	 * lies on the parent's frame (x, y).
	 */
	public static PropertyMap windowSizeProperties(Measurement plane, Measurement parentPlane, Measurement frame,
			Measurement parentFrame, double width, double height, double parentWidth, double parentHeight, App app) {
		if (frame == null || parentFrame == null)
			return null;
		PropertyMap sizes = new PropertyMap();
		Point32 at = parentFrame.toLocal(new Point32(frame.getOrigin()));
		sizes.put(Formatter.buildKey("width", -1, -1, false, false, false, false, false), width);
		sizes.put(Formatter.buildKey("height", -1, -1, false, false, false, false, false), height);
		sizes.put(Formatter.buildKey("x", -1, -1, false, false, false, false, false), at.x + parentWidth / 2);
		sizes.put(Formatter.buildKey("y", -1, -1, false, false, false, false, false), at.y + parentHeight / 2);
		return sizes;
	}

	/** Moves the points onto the plane through the origin with the new normal, raised by the offset along it. */
	public static void projectCorners(Vector3 oldNormal, Point32 origin, Vector3 newNormal, List<Point33> points,
			double firstSide, double secondSide, double offset) {
		Vector3 n = new Vector3(newNormal);
		n.normalize();
		for (Point33 p : points) {
			double h = (p.x - origin.x) * n.x + (p.y - origin.y) * n.y + (p.z - origin.z) * n.z - offset;
			p.set((float) (p.x - h * n.x), (float) (p.y - h * n.y), (float) (p.z - h * n.z));
		}
	}

	/**
	 * Lays the image over a panel: true when the image, at the scale, covers the panel's grid (the half sizes of its
	 * inner area), or the whole panel where it has none.
	 */
	public static boolean applyTexture(BufferedImage image, double scale, Measurement newPlane, double resolution,
			Measurement oldPlane, List<Point33> outline, double width, double height, double offset, Point22 grid,
			Point22 repeat) {
		double needX = grid != null ? 2 * grid.x : width, needY = grid != null ? 2 * grid.y : height;
		return image.getWidth() * scale >= needX && image.getHeight() * scale >= needY;
	}
}
