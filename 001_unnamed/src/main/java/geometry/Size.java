package geometry;

import org.jogamp.vecmath.Tuple2f;

/** Width (x) and height (y) of an image. */
public class Size extends Tuple2f {

	private static final long serialVersionUID = 1L;

	public Size(float width, float height) {
		super(width, height);
	}
}
