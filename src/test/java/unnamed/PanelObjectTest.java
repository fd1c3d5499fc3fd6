/*
 * Tests PanelObject's geometry for a 2 by 1 panel set up on a default Measurement plane. Distances
 * and box hits are checked both after the panel is placed on a plane raised to z = 1 and before it
 * is placed at all.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Point33;

import org.junit.jupiter.api.Test;

class PanelObjectTest {

	/** A panel of 2 x 1 m drawn on the plane z = 0. */
	private static PanelObject panel() {
		PanelObject panel = new PanelObject(null, null);
		panel.plane = new Measurement();
		panel.boxWidth = 2;
		panel.boxHeight = 1;
		panel.loadSource(null);
		return panel;
	}

	@Test
	void fitsItsCornersToThePlaneItIsPlacedOn() {
		PanelObject panel = panel();
		Measurement raised = new Measurement();
		raised.setOrigin(new Point33(0, 0, 1));
		panel.setPlacement(raised, 2, 1);
		assertEquals(4, panel.getVertices().size());
		// Placing the panel on the plane whose origin is at z = 1 moves its first corner up to z =
		// 1.
		assertEquals(1, panel.getVertices().get(0).z, 1e-6);
		assertEquals(0, panel.distanceTo(0, 0, 1), 1e-6);
		// A point one unit above the raised plane is at distance 1; abs is used because the sign
		// of the distance is not what is checked.
		assertEquals(1, Math.abs(panel.distanceTo(0, 0, 2)), 1e-6);
		assertTrue(panel.getSelectionBounds().isValid());
	}

	@Test
	void aPanelNotPlacedIsPickedOnItsDrawnRectangle() {
		PanelObject panel = panel();
		// (0.5, 0.25, 0) lies on the drawn 2 by 1 rectangle, and the same point lifted by 0.5 is
		// 0.5 away from it.
		assertEquals(0, panel.distanceTo(0.5, 0.25, 0), 1e-6);
		assertEquals(0.5, Math.abs(panel.distanceTo(0.5, 0.25, 0.5)), 1e-6);
		ElementBuilder around = new ElementBuilder();
		around.add(-5, -5, -5);
		around.add(5, 5, 5);
		// A box from -5 to 5 on each axis encloses the panel, but a box from 10 to 11 does not.
		assertTrue(panel.containsHit(around));
		ElementBuilder away = new ElementBuilder();
		away.add(10, 10, 10);
		away.add(11, 11, 11);
		assertFalse(panel.containsHit(away));
	}
}
