package unnamed;

import geometry.ColorVector;
import geometry.Matrix4;
import geometry.Point33;

import java.awt.Color;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;

/** The lines of the shapes in the 3D view. */
public class LineBuilder {

	/**
	 * A strip of lines through the points (closed: back to the first), placed by the transform (none: world points),
	 * lifted by the offset along z, in the colour, width and pattern (a LineAttributes pattern); null for fewer than two points.
	 */
	public static Shape3D createLines(List<Point33> points, boolean closed, Matrix4 transform, float offset,
			ColorVector color, float width, int pattern) {
		if (points == null || points.size() < 2)
			return null;
		int n = points.size() + (closed ? 1 : 0);
		LineStripArray lines = new LineStripArray(n, LineStripArray.COORDINATES, new int[] { n });
		Transform3D placement = new Transform3D();
		if (transform != null)
			placement.set(transform);
		for (int i = 0; i < n; i++) {
			Point33 p = new Point33(points.get(i % points.size()));
			p.z += offset;
			placement.transform(p);
			lines.setCoordinate(i, p);
		}
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new org.jogamp.java3d.ColoringAttributes(color, 0));
		appearance.setLineAttributes(new LineAttributes(width, pattern, true));
		return new Shape3D(lines, appearance);
	}

	/**
	 * Adds the lines through the points to the scene in the colour the role (selected, hovered, else the shape's own)
	 * gives the style in the view; thick lines are three pixels wide.
	 */
	public static void addLines(BranchGroup bg, List<Point33> points, Color color, String styleKey, boolean closed,
			boolean pickable, float offset, boolean thick, Validator view, boolean selected, boolean hovered,
			boolean xray, String viewKey) {
		ColorRole role = selected ? ColorRole.SELECTED : hovered ? ColorRole.HOVERED : ColorRole.UNSELECTED;
		Color shown = Validator.colorForRole(role, styleKey, color, null, view);
		Shape3D lines = createLines(points, closed, null, offset, AppearanceFactory.toVectorCopy(shown), thick ? 3 : 1,
				LineAttributes.PATTERN_SOLID);
		if (lines == null)
			return;
		lines.setPickable(pickable);
		bg.addChild(lines);
	}
}
