package unnamed;

import java.util.Locale;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform;

/** Points moved by a placement, and placements written as text. */
public final class Vectors {

	private Vectors() {
	}

	/** The point moved by the transform (none: left as it is); the point given is changed and returned. */
	public static Point32 transform(Point32 point, Transform transform) {
		if (transform != null)
			transform.transform(point);
		return point;
	}

	/** The matrix's 16 values, row by row ({@code byRows}) or column by column, on one line or one row a line. */
	public static String format(Matrix4 matrix, boolean byRows, boolean multiline) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				if (j > 0 || (i > 0 && !multiline))
					text.append(' ');
				text.append(String.format(Locale.US, "%.6f", byRows ? matrix.getElement(i, j) : matrix.getElement(j, i)));
			}
			if (multiline && i < 3)
				text.append('\n');
		}
		return text.toString();
	}
}
