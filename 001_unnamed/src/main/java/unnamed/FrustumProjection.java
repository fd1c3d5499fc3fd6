package unnamed;

import geometry.Point22;
import geometry.Transform;

import java.util.function.Predicate;

/** A projection of what a frustum sees. */
public class FrustumProjection extends Projection {

	private final Frustum frustum;
	private final BoundingMode mode;

	public FrustumProjection(Frustum frustum, Transform orientation, double distance, double margin,
			Predicate<Entry> excluded, BoundingMode mode) {
		super(frustum.eye, orientation);
		this.frustum = frustum;
		this.mode = mode;
	}

	@Override
	public Point22 getSize() {
		return new Point22(Math.toDegrees(2.0 * frustum.halfWidth), Math.toDegrees(2.0 * frustum.halfHeight));
	}

	@Override
	public Statistics getFilter() {
		return new Statistics(mode);
	}

	/** @return the transform from world coordinates to those of the view: the eye at the origin, looking along -z */
	@Override
	public Transform getTransform() {
		return ViewMath.lookAt(frustum.eye, frustum.up, frustum.direction);
	}
}
