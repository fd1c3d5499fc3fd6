package unnamed;

import geometry.Point22;
import geometry.Transform;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;

/** How a GPU stage projects the points of a scan onto an image: from an eye, turned by an orientation. */
public abstract class Projection {

	private final Point3d eye;
	private final Transform orientation;

	/** @param orientation the turn of the view around the eye; null: the axes of the world */
	protected Projection(Tuple3d eye, Transform orientation) {
		this.eye = new Point3d(eye);
		this.orientation = orientation;
	}

	/** @return the opening of the projection in whole degrees: x across, y up and down; the whole sphere */
	public Point22 getSize() {
		return new Point22(360, 180);
	}

	/** @return the filter that tells which nodes of the point tree the projection sees: those round the eye */
	public Statistics getFilter() {
		return new Statistics(BoundingMode.EYE_BASED);
	}

	/** @return the transform from world coordinates to those of the view: the eye at the origin */
	public Transform getTransform() {
		Transform view = new Transform();
		view.setIdentity();
		view.setTranslation(new org.jogamp.vecmath.Vector3d(-eye.x, -eye.y, -eye.z));
		if (orientation != null)
			view.mul(orientation, view);
		return view;
	}
}
