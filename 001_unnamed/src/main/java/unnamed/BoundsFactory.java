package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple3f;

/** Makes the bounds of a shape's points. */
public class BoundsFactory {

	/** The bounds of the points; empty for none. */
	public ElementBuilder hitTest(List<? extends Tuple3f> points) {
		ElementBuilder bounds = new ElementBuilder();
		if (points != null)
			for (Tuple3f p : points)
				bounds.add(p.x, p.y, p.z);
		return bounds;
	}
}
