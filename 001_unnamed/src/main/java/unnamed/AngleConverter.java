package unnamed;

/** Converts angles between the radians kept in the model and the degrees the user reads and types. */
public final class AngleConverter {

	private AngleConverter() {
	}

	/** @return the angle in degrees */
	public static Double toDisplay(double radians) {
		return Math.toDegrees(radians);
	}

	/** @return the angle in radians */
	public static Double fromDisplay(double degrees) {
		return Math.toRadians(degrees);
	}
}
