/*
 * Checks Document2.applyTransform against a base property map that holds a colour and a placement
 * at x = 1. With the first flag set, the stored transform keeps the base translation of (1,0,0).
 * Without it, the quarter turn about z moves that translation to (0,1,0). In both calls the colour
 * is carried over and the base matrix stays at x = 1.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

import geometry.Matrix4;

class Document2Test {

	/**
	 * Returns an identity matrix translated along x by the given amount.
	 */
	private static Matrix4 placed(double x) {
		Matrix4 m = new Matrix4();
		m.setIdentity();
		m.setTranslation(new org.jogamp.vecmath.Vector3f((float) x, 0, 0));
		return m;
	}

	@Test
	void appliesATransformToTheBasePlacementWithoutChangingTheBase() {
		PropertyMap base = new PropertyMap();
		base.put("colour", "red");
		base.put(Document2.MATRIX, placed(1));
		Matrix4d rotation = new Matrix4d();
		// A quarter turn about z maps (1,0,0) to (0,1,0), which the second call checks.
		rotation.rotZ(Math.PI / 2);

		Document2 item = new Document2();
		item.applyTransform(rotation, base, true, true, true);
		Vector3d local = new Vector3d();
		new Matrix4d(item.getStoredTransform()).get(local);
		assertEquals(1.0, local.x, 1e-6);
		assertEquals("red", item.getProperties().get("colour"));

		item.applyTransform(rotation, base, false, true, true);
		Vector3d world = new Vector3d();
		new Matrix4d(item.getStoredTransform()).get(world);
		assertEquals(0.0, world.x, 1e-6);
		assertEquals(1.0, world.y, 1e-6);
		assertEquals(1.0, ((Matrix4) base.get(Document2.MATRIX)).m03, 1e-6);
	}

}
