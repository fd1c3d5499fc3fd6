package unnamed;

/** Angle and vector arithmetic of the scene. */
public class MathUtil {

	private MathUtil() {
	}

	public static double toRadians(double degrees) {
		return Math.toRadians(degrees);
	}

	public static double toDegrees(double radians) {
		return Math.toDegrees(radians);
	}
}
