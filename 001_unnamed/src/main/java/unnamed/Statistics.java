package unnamed;

/** The point renderer's node statistics: how much the nodes' bounds are inflated when they are tested. */
public final class Statistics {

	private static volatile double inflate;

	private BoundingMode mode;

	/** A filter of the nodes of the point tree, by the way their bounds are tested. */
	public Statistics(BoundingMode mode) {
		this.mode = mode;
	}

	public BoundingMode getMode() {
		return mode;
	}

	/** @return whether the batch is one to take: one that holds points */
	public boolean test(ArrayHelper batch) {
		return batch instanceof EntryBatch entries && entries.countEntries() > 0;
	}

	public static double getInflate() {
		return inflate;
	}

	public static void setInflate(double value) {
		inflate = value;
	}
}
