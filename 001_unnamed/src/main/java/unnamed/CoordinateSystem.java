package unnamed;

import geometry.Point32;
import geometry.Transform;

/**
 * The coordinates the user reads and types (display: x east, y north, z up) and those of the scene, in a project's
 * frame. A null system is the program's display system.
 */
public final class CoordinateSystem {

	private CoordinateSystem() {
	}

	/** @return the transform of the frame (inverted with {@code inverse}); none without a frame */
	public static Transform createTransform(CoordinateSystem system, ConfigKey frame, boolean inverse) {
		return frame == null ? MatrixFactory.compose() : frame.getTransform(inverse);
	}

	/** @return the scene point, taken out of the frame when there is one, in display coordinates */
	public static Point32 toDisplay(Point32 point, CoordinateSystem system, ConfigKey frame) {
		Point32 local = frame == null ? point : frame.fromWorld(point.x, point.y, point.z, true);
		return new Point32(ReportFactory.toDisplay(local.x, local.y, local.z));
	}

	/** @return the display point in scene coordinates, placed by the frame when there is one */
	public static Point32 toModel(Point32 point, ConfigKey frame, CoordinateSystem system) {
		Point32 local = new Point32(ReportFactory.fromDisplay(point.x, point.y, point.z));
		return frame == null ? local : frame.toWorld(local.x, local.y, local.z, true);
	}
}
