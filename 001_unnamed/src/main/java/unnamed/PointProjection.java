package unnamed;

import geometry.Point22;
import geometry.Transform;

import org.jogamp.vecmath.Tuple3d;

/** A projection of the whole sphere around an eye, of the points up to a distance from it. */
public class PointProjection extends Projection {

	private final double distance;

	public PointProjection(Tuple3d eye, Transform orientation, double distance) {
		super(eye, orientation);
		this.distance = distance;
	}

	@Override
	public Point22 getSize() {
		return new Point22(360, 180);
	}

	@Override
	public Statistics getFilter() {
		return new Statistics(BoundingMode.EYE_BASED);
	}
}
