package unnamed;

import geometry.Transform;

import org.jogamp.vecmath.Tuple3d;

/** A projection of the whole sphere around an eye. */
public class PointProjection extends Projection {

	public PointProjection(Tuple3d eye, Transform orientation, double distance) {
		super(eye, orientation);
	}
}
