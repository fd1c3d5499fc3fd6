package unnamed;

import geometry.Point32;
import geometry.Transform;

/** The coordinate frame of a project: the transform from its local (scene) coordinates to world coordinates. */
public class ConfigKey {

	private final Transform transform;

	public ConfigKey(Transform transform) {
		this.transform = new Transform(transform);
	}

	/** The local-to-world transform, or, with {@code inverse}, the world-to-local one. */
	public Transform getTransform(boolean inverse) {
		Transform t = new Transform(transform);
		if (inverse)
			t.invert();
		return t;
	}

	public static Transform toTransform(ConfigKey key, boolean inverse) {
		return key.getTransform(inverse);
	}

	/** A local point (or, unless {@code point}, direction) in world coordinates. */
	public Point32 toWorld(double x, double y, double z, boolean point) {
		return apply(getTransform(false), x, y, z, point);
	}

	/** A world point (or, unless {@code point}, direction) in local coordinates. */
	public Point32 fromWorld(double x, double y, double z, boolean point) {
		return apply(getTransform(true), x, y, z, point);
	}

	private static Point32 apply(Transform t, double x, double y, double z, boolean point) {
		double w = point ? 1 : 0;
		return new Point32(t.m00 * x + t.m01 * y + t.m02 * z + t.m03 * w, t.m10 * x + t.m11 * y + t.m12 * z + t.m13 * w,
				t.m20 * x + t.m21 * y + t.m22 * z + t.m23 * w);
	}

	/** @return the coordinate system this frame is the frame of, or null */
	public FileFormat getFormat() {
		for (FileFormat format : AppContext.getFormats(true))
			if (format.getConfig() == this)
				return format;
		return null;
	}
}
