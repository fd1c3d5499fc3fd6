package unnamed;

/** Checks of the shapes measured in the views. */
public final class Tester {

	private Tester() {
	}

	/** Whether a panel's width and height match the lengths of its first and second sides, within the tolerance. */
	public static boolean isValidPanel(double width, double height, double firstSide, double secondSide, double tolerance) {
		return Math.abs(width - firstSide) <= tolerance && Math.abs(height - secondSide) <= tolerance;
	}
}
