/*
 * Checks that ConfigKey converts between a frame's local coordinates and world coordinates, using
 * a transform that turns a quarter turn about z and then translates by (10, 0, 5).
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geometry.Point32;
import geometry.Transform;

class ConfigKeyTest {

	@Test
	void convertsBetweenLocalAndWorldCoordinates() {
		Transform t = new Transform();
		t.rotZ(Math.PI / 2);
		t.setTranslation(new org.jogamp.vecmath.Vector3d(10, 0, 5));
		ConfigKey frame = new ConfigKey(t);

		// As a point, (1,0,0) turns to (0,1,0) and moves to (10,1,5); as a direction, with the
		// last argument false, the translation is left out.
		Point32 world = frame.toWorld(1, 0, 0, true);
		assertEquals(10, world.x, 1e-9);
		assertEquals(1, world.y, 1e-9);
		assertEquals(5, world.z, 1e-9);
		Point32 direction = frame.toWorld(1, 0, 0, false);
		assertEquals(0, direction.x, 1e-9);
		assertEquals(1, direction.y, 1e-9);
		assertEquals(0, direction.z, 1e-9);
		// fromWorld inverts the transform, giving back (1,0,0).
		Point32 back = frame.fromWorld(world.x, world.y, world.z, true);
		assertEquals(1, back.x, 1e-9);
		assertEquals(0, back.y, 1e-9);
		assertEquals(0, back.z, 1e-9);
	}
}
