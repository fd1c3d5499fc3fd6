package geometry;

import org.jogamp.vecmath.Point2f;

/** A point on an image, in pixels. */
public class MousePoint extends Point2f {

	private static final long serialVersionUID = 1L;

	public MousePoint(float x, float y) {
		super(x, y);
	}
}
