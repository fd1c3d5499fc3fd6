/*
 * Tests ImageOps on pose matches built from pure translations: the consensus that keeps clustered
 * poses, the sampling of the two farthest poses, and the rotation and translation errors between
 * two transforms and their mean.
 */
package app.stitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

import geometry.Transform;

class ImageOpsTest {

	/**
	 * Builds a match with an identity rotation and translation (x, y, 0), tagged with the given
	 * index.
	 */
	private static PairMatch at(int index, double x, double y) {
		Transform t = new Transform();
		t.setIdentity();
		t.setTranslation(new Vector3d(x, y, 0));
		PairMatch match = new PairMatch(t);
		match.setIndex(index);
		return match;
	}

	@Test
	void theConsensusKeepsThePosesThatLieTogetherAndSamplesTheFarthestTwo() {
		// Four poses lie within 0.1 of each other and one lies at (10, 10); with 4 passed in, the
		// cluster is kept and the outlier dropped.
		List<PairMatch> poses = new ArrayList<>(List.of(at(1, 0, 0), at(2, 0.1, 0), at(3, 0, 0.1), at(4, 0.1, 0.1), at(5, 10, 10)));
		ConsensusResult consensus = ImageOps.consensus(poses, 4);
		assertEquals(Set.of(1, 2, 3, 4), consensus.inliers);
		assertTrue(consensus.residual < 0.2);

		int[] sample = ImageOps.sampleIndices(poses);
		// Pose 5 at (10, 10) and pose 1 at the origin are the farthest pair, about 14.1 apart.
		assertEquals(5, poses.get(sample[1]).index());
		assertEquals(1, poses.get(sample[0]).index());
	}

	@Test
	void errorsAndTheMeanPoseMeasureRotationAndTranslation() {
		Transform a = at(0, 0, 0).transform(), b = at(0, 2, 0).transform();
		b.rotZ(Math.PI / 2);
		b.setTranslation(new Vector3d(2, 0, 0));
		// b is a turned 90 degrees about Z and moved 2 along X.
		assertEquals(90, ImageOps.rotationError(a, b), 1e-9);
		assertEquals(2, ImageOps.translationError(a, b), 1e-9);

		Transform mean = PairMatch.combine(a, b);
		// The mean lies halfway between them, 45 degrees and 1 unit from a.
		assertEquals(45, ImageOps.rotationError(a, mean), 1e-6);
		assertEquals(1, ImageOps.translationError(a, mean), 1e-9);
	}
}
