package unnamed;

/** The tuning of the point renderer's node choice: the overlap of the nodes drawn, by tangent or not, how far behind. */
public final class Tuning {

	private static volatile double overlap, goBehind;
	private static volatile boolean byTan;

	private Tuning() {
	}

	public static double getOverlap() {
		return overlap;
	}

	public static void setOverlap(double value) {
		overlap = value;
	}

	public static boolean isByTan() {
		return byTan;
	}

	public static void setByTan(boolean value) {
		byTan = value;
	}

	public static double getGoBehind() {
		return goBehind;
	}

	public static void setGoBehind(double value) {
		goBehind = value;
	}
}
