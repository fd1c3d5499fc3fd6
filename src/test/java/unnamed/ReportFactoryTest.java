package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geometry.Point32;
import geometry.Vector3;

class ReportFactoryTest {

	@Test
	void swapsHeightAndNorthAndMirrorsEastBothWays() {
		assertEquals(new Vector3(-1, 3, 2), ReportFactory.fromDisplay(1, 2, 3));
		assertEquals(new Point32(-1, 3, 2), ReportFactory.toPoint(1, 2, 3));
		Vector3 scene = ReportFactory.fromDisplay(4, 5, 6);
		assertEquals(new Vector3(4, 5, 6), ReportFactory.toDisplay(scene.x, scene.y, scene.z));
	}
}
