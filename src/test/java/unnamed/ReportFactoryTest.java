/*
 * Checks ReportFactory's conversions between display and scene coordinates, and the placement
 * transform the coordinate dialog builds from a position, an offset, a reference point and scale
 * factors.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geometry.Point32;
import geometry.Vector3;

class ReportFactoryTest {

	@Test
	void swapsHeightAndNorthAndMirrorsEastBothWays() {
		// Display (1, 2, 3) becomes (-1, 3, 2): the first component is negated, and the second and
		// third change places. toPoint gives the same result as a Point32.
		assertEquals(new Vector3(-1, 3, 2), ReportFactory.fromDisplay(1, 2, 3));
		assertEquals(new Point32(-1, 3, 2), ReportFactory.toPoint(1, 2, 3));
		Vector3 scene = ReportFactory.fromDisplay(4, 5, 6);
		// toDisplay undoes fromDisplay, so the round trip returns (4, 5, 6).
		assertEquals(new Vector3(4, 5, 6), ReportFactory.toDisplay(scene.x, scene.y, scene.z));
	}

	/** The placement the coordinate dialog gives an item. */
	@Test
	void placementScalesAboutTheOriginThenMovesToThePositionOrByTheOffset() {
		// Without the relative flag, the point (1, 1, 1) lands on the position (10, 0, 0). The
		// point (2, 1, 1), one unit away along x, lands two units away because of the scale of 2.
		geometry.Transform absolute = ReportFactory.createTransform(false, new Point32(10, 0, 0), new Vector3(),
				new Vector3(1, 1, 1), new Vector3(2, 2, 2), null, null, null);
		Point32 origin = new Point32(1, 1, 1), corner = new Point32(2, 1, 1);
		absolute.transform(origin);
		absolute.transform(corner);
		assertEquals(new Point32(10, 0, 0), origin);
		assertEquals(new Point32(12, 0, 0), corner);

		// With the relative flag and scale 1, the position plays no part and the point only moves
		// by the offset (0, 5, 0), so (1, 1, 1) becomes (1, 6, 1).
		geometry.Transform relative = ReportFactory.createTransform(true, new Point32(10, 0, 0), new Vector3(0, 5, 0),
				new Vector3(1, 1, 1), new Vector3(1, 1, 1), null, null, null);
		Point32 moved = new Point32(1, 1, 1);
		relative.transform(moved);
		assertEquals(new Point32(1, 6, 1), moved);
	}
}
