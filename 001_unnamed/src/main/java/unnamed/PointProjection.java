package unnamed;

import geometry.Transform;

import org.jogamp.vecmath.Tuple3d;

/** A projection of the whole sphere around an eye, of the points up to a distance from it. */
public class PointProjection extends Projection {

	private final double distance;

	public PointProjection(Tuple3d eye, Transform orientation, double distance) {
		super(eye, orientation);
		this.distance = distance;
	}
}
