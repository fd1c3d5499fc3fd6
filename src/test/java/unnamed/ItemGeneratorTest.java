/*
 * Checks that the direction collection finds a cylinder's axis, the y axis, within 2 degrees even
 * when stray points lie just off the surface near the pivot.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tuples.Points;
import tuples.Vectors;
import util.indexation.IRvSpatialIndexingRecord;
import util.indexation.IRvSpatialIndexingRecord.SimpleCoord3D;

class ItemGeneratorTest {

	@Test
	void findsTheAxisOfACylinderPastStrayPointsNearThePivot() {
		double radius = 0.1;
		List<IRvSpatialIndexingRecord> points = new ArrayList<>();
		// The cylinder has radius 0.1 around y. It has 121 rings from -0.3 to 0.3, 0.005 apart,
		// with 72 points per ring 5 degrees apart, which makes 8712 points.
		for (int i = -60; i <= 60; i++)
			for (int j = 0; j < 72; j++) {
				double a = Math.toRadians(5 * j);
				points.add(new SimpleCoord3D(radius * Math.sin(a), 0.005 * i, radius * Math.cos(a)));
			}
		// Stray points above the surface on one side of the pivot tilt a plain fit of the pivot's neighbours.
		for (int k = 1; k <= 4; k++)
			points.add(new SimpleCoord3D(0, 0.003 * k, radius + 0.01));

		// The pivot (0, 0, radius) lies on the surface, and cos(2°) is the cosine passed along
		// with it.
		List<Vectors.Vector3d> directions = ItemGenerator.collectDirections(radius, new Points.Point3d(0, 0, radius), null, points,
				Math.cos(Math.toRadians(2)), null);

		// At least one direction must be found, so the loop cannot pass without checking anything.
		assertFalse(directions.isEmpty());
		for (Vectors.Vector3d d : directions)
			assertTrue(Math.toDegrees(Math.acos(Math.abs(d.y) / d.length())) < 2, d.toString());
	}
}
