/*
 * Fits a normal to a tilted 10 × 10 grid of points, and checks that two points give no normal. The
 * fit reports a status flag, the normal, a score against quality thresholds and the barycenter.
 */
package util.pointcloud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tuples.Vectors.Vector3d;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;

class RvPointCloudNormalCalculatorTest
{
	@Test
	void fitsTheNormalOfATiltedPlane()
	{
		List<IRvSpatialIndexingRecord> plane = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				plane.add(new SimpleCoord3D(i * 0.01, j * 0.01, 0.5 * i * 0.01));
		RvPointCloudNormalCalculator fit = RvPointCloudNormalCalculator.getLocalNormal(plane, 3, false);
		assertTrue(fit.status);
		Vector3d expected = new Vector3d(-0.5, 0, 1);
		expected.normalize();
		// The normal may point either way, so only the absolute value of the dot product with the
		// expected unit vector is compared.
		assertEquals(1, Math.abs(fit.normal.dot(expected)), 1e-6);
		assertTrue(fit.score < RvPointCloudNormalCalculator.NORMAL_SCORE_THRESHOLD_SUPER_HIGH_QUALITY);
		// X runs 0 to 0.09 in 0.01 steps, so the mean is 0.045.
		assertEquals(0.045, fit.barycenter.x, 1e-9);
	}

	@Test
	void givesNoNormalForTooFewPoints()
	{
		RvPointCloudNormalCalculator fit = RvPointCloudNormalCalculator.getLocalNormal(
				List.of(new SimpleCoord3D(0, 0, 0), new SimpleCoord3D(1, 0, 0)), 3, false);
		assertFalse(fit.status);
		assertNull(fit.normal);
	}
}
