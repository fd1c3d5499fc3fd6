package app.stitch;

import java.util.Set;

/** The poses that agree: the indexes of the images whose poses lie together, and their mean distance. */
public class ConsensusResult {

	public final double residual;
	public final Set<Integer> inliers;

	public ConsensusResult(double residual, Set<Integer> inliers) {
		this.residual = residual;
		this.inliers = inliers;
	}
}
