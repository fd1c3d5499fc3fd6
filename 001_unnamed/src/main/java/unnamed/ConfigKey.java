package unnamed;

import geometry.Point32;
import geometry.Transform;
import geometry.Vector3;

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

	/** @return the point, given in the frame's local coordinates, in world ones (a copy where the frame is null) */
	public static Point32 create(Point32 local, ConfigKey frame) {
		return frame != null ? frame.toWorld(local.x, local.y, local.z, true) : new Point32(local);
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

	/** A world point in the coordinates of the coordinate system (unchanged where it has no frame). */
	public static Point32 toScenePoint(Point32 p, App app, FileFormat format) {
		ConfigKey frame = format != null ? format.getConfig() : null;
		return frame != null ? frame.fromWorld(p.x, p.y, p.z, true) : new Point32(p);
	}

	/** A world direction in the coordinates of the coordinate system (unchanged where it has no frame). */
	public static geometry.Vector3 toSceneVector(geometry.Vector3 v, App app, FileFormat format) {
		ConfigKey frame = format != null ? format.getConfig() : null;
		return new geometry.Vector3(frame != null ? frame.fromWorld(v.x, v.y, v.z, false) : v);
	}

	/** @return the project of the frame: the run's current project */
	public Project getProject() {
		return Workspace.getInstance().getCurrentProject();
	}

	/** @return whether this is the frame of the open project */
	public boolean isActive() {
		return AppContext.current().getConfig() == this;
	}

	/** @return the vector given in the unit of the coordinate system (none: metres) in metres */
	public static Vector3 convert(Vector3 value, FormatDescriptor format, App project) {
		Vector3 metres = new Vector3(value);
		if (format != null)
			metres.scale(format.getUnit().getFactor());
		return metres;
	}

	/** @return the world of the open project, whose coordinates this frame gives */
	public Entity getEntity() {
		return AppContext.getCurrentApp().getSession();
	}

	/** @return the coordinate system this frame is the frame of, or null */
	public FileFormat getFormat() {
		for (FileFormat format : AppContext.getFormats(true))
			if (format.getConfig() == this)
				return format;
		return null;
	}

	/** @return the world point in the local coordinates of the project (those of the open project's frame) */
	public static Point32 adjust(Point32 world, App project) {
		return AppContext.current().getConfig().fromWorld(world.x, world.y, world.z, true);
	}

	/** @return the point of the project's local coordinates in world coordinates (the inverse of adjust) */
	public static Point32 toWorld(org.jogamp.vecmath.Tuple3f local, App project) {
		return AppContext.current().getConfig().toWorld(local.x, local.y, local.z, true);
	}
}
