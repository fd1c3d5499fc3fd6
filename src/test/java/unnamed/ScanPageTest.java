/*
 * Checks that ScanPage maps plan points to image pixels and back. Copies made with the copy
 * constructor or with copyOf keep the crop and map points the same way as the original.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Point22;
import geometry.Point3;
import geometry.Point33;
import geometry.Point32;

import org.junit.jupiter.api.Test;

class ScanPageTest {

	@Test
	void aPointOfThePlanGoesToItsPixelAndBackToThePlan() {
		ScanPage page = new ScanPage();
		Point22 pixel = page.toImagePoint(new Point32(120, 5, 80));
		Point32 back = page.toScanPoint(pixel);
		// The round trip holds only to within a pixel, hence the tolerance of 1 on x and z. y is
		// not kept: the 5 comes back as 0.
		assertEquals(120, back.x, 1);
		assertEquals(0, back.y);
		assertEquals(80, back.z, 1);
		// projectPoint on the pixel's coordinates gives the same point as toScanPoint.
		assertEquals(back, page.projectPoint(pixel.x, pixel.y));
	}

	@Test
	void aCopiedPageMapsItsPointsAsTheOriginalDoes() {
		ScanPage page = new ScanPage();
		page.setWorkingAnchor(new Point33(10, 0, 20));
		page.setWorkingSize(new Point3(5, 5));
		// The working anchor and size are committed before copying, so the copies get a crop that
		// differs from a new page's.
		page.commitWorkingPoints();
		Point32 point = new Point32(40, 0, 30);

		assertEquals(page.getCropWidth(), new ScanPage(page).getCropWidth());
		assertEquals(page.toImagePoint(point), ScanPage.copyOf(page).toImagePoint(point));
	}
}
