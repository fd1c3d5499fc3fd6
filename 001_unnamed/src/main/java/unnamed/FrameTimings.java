package unnamed;

import java.util.DoubleSummaryStatistics;

/**
 * The times, in seconds, the point renderer took to collect the nodes of its frames, and the frames' latencies. The
 * point renderer is not part of this program (see {@link SceneView}): none are recorded.
 */
public final class FrameTimings {

	private FrameTimings() {
	}

	public static DoubleSummaryStatistics collectStatistics() {
		return new DoubleSummaryStatistics();
	}

	public static DoubleSummaryStatistics latencyStatistics() {
		return new DoubleSummaryStatistics();
	}
}
