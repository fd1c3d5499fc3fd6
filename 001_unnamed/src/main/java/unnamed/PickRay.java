package unnamed;

import geometry.Point22;
import geometry.Point32;
import geometry.Vector3;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;

/**
 * The rays from the eye of a 3D view through two pixels of its canvas: the pixel the pointer is at and a reference
 * pixel (where a drag began), in world coordinates.
 */
public class PickRay {

	/** How far along the ray its far point lies. */
	public static final double FAR = 1000.0;

	public final Point32 origin = new Point32();
	public final Vector3 direction = new Vector3(0, 0, -1);
	public final Point32 referenceOrigin = new Point32();
	public final Vector3 referenceDirection = new Vector3(0, 0, -1);
	private final App app;

	public PickRay(Validator view, Point22 pixel, Point22 reference, App app) {
		this.app = app;
		if (pixel != null)
			cast(view, pixel, origin, direction);
		if (reference != null)
			cast(view, reference, referenceOrigin, referenceDirection);
	}

	private static void cast(Validator view, Point22 pixel, Point32 from, Vector3 along) {
		SceneGraph canvas = view.getCanvas();
		Point3d eye = new Point3d();
		Point3d onPlate = new Point3d();
		canvas.getCenterEyeInImagePlate(eye);
		canvas.getPixelLocationInImagePlate(Math.round(pixel.x), Math.round(pixel.y), onPlate);
		Transform3D toWorld = new Transform3D();
		canvas.getImagePlateToVworld(toWorld);
		toWorld.transform(eye);
		toWorld.transform(onPlate);
		from.set(eye);
		along.sub(onPlate, eye);
		if (along.length() > 0)
			along.normalize();
	}

	public App getApp() {
		return app;
	}

	public Point32 nearPoint() {
		return new Point32(origin);
	}

	public Point32 farPoint() {
		Point32 far = new Point32(direction);
		far.scaleAdd(FAR, origin);
		return far;
	}
}
