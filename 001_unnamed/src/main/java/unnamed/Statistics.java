package unnamed;

/** The point renderer's node statistics: how much the nodes' bounds are inflated when they are tested. */
public final class Statistics {

	private static volatile double inflate;

	private Statistics() {
	}

	public static double getInflate() {
		return inflate;
	}

	public static void setInflate(double value) {
		inflate = value;
	}
}
