package geometry;

/** A point on an image, in pixels. */
public class MousePoint extends Point3 {

	private static final long serialVersionUID = 1L;

	public MousePoint(float x, float y) {
		super(x, y);
	}
}
