package geometry;

import org.jogamp.vecmath.Vector2f;

/** A planar rotation kept as its direction (cos, sin): x = cos, y = sin (the 003 name is RotationVector). */
public class loadProperties extends Vector2f {

	private static final long serialVersionUID = 1L;

	public loadProperties(float x, float y) {
		super(x, y);
	}

	public loadProperties(loadProperties other) {
		super(other);
	}
}
