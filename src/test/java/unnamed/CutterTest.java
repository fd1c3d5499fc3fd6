/*
 * Fits ten points along x into a Cutter and checks the clusters it forms. With the setting 2,
 * after contract(), two clusters remain, starting at positions 10 and 41. Refitting with 1 and the
 * last flag set gives five clusters, running from position 0 to position 255.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import geometry.Point2;
import geometry.Point3;

class CutterTest {

	@Test
	void groupsOccupiedCellsIntoClustersSplitByGaps() {
		List<Point2> points = new ArrayList<>();
		// The x values have repeats at 10 and 41, a short run from 10 to 13, and a gap up to 40.
		// There are also lone values at 90, 300 and -5.
		for (int x : new int[] { 10, 10, 11, 13, 40, 41, 41, 90, 300, -5 })
			points.add(new Point2(x, 1.0));
		Cutter cutter = new Cutter(new Point3(0f, 0f), 256, 4, 1., false);
		cutter.fit(points, 2, null, false, false);
		cutter.contract();
		cutter.optimize();

		Map<Integer, List<Sample>> clusters = cutter.getClusters();
		assertEquals(2, clusters.size());
		assertEquals(10, clusters.get(0).get(0).getPosition());
		assertEquals(2, clusters.get(0).get(0).getPoints().size());
		assertEquals(41, clusters.get(1).get(0).getPosition());

		// The second fit reuses the same points and skips contract(). The clusters are read again
		// only after optimize().
		cutter.fit(points, 1, null, false, true);
		cutter.optimize();
		assertEquals(5, cutter.getClusters().size());
		assertEquals(0, cutter.getClusters().get(0).get(0).getPosition());
		assertEquals(255, cutter.getClusters().get(4).get(0).getPosition());
		assertEquals(3, cutter.getClusters().get(1).size());
	}
}
