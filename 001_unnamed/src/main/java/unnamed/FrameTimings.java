package unnamed;

import java.util.DoubleSummaryStatistics;

/**
 * The times, in seconds, the point renderer took to collect the nodes of its frames, and the frames' latencies. The
 * point renderer is not part of this program (see {@link SceneView}): none are recorded.
 */
public final class FrameTimings {

	private static final DoubleSummaryStatistics collect = new DoubleSummaryStatistics();
	private static final DoubleSummaryStatistics latency = new DoubleSummaryStatistics();

	private FrameTimings() {
	}

	public static synchronized DoubleSummaryStatistics collectStatistics() {
		DoubleSummaryStatistics copy = new DoubleSummaryStatistics();
		copy.combine(collect);
		return copy;
	}

	public static synchronized DoubleSummaryStatistics latencyStatistics() {
		DoubleSummaryStatistics copy = new DoubleSummaryStatistics();
		copy.combine(latency);
		return copy;
	}
}
