/*
 * Builds an EdgeShape from a Measurement source at (1, 2, 1). The tests cover its handle circle
 * and undo from a saved state combined with a transform. They also cover loading an empty property
 * list with the control flags zeroed, and writing then reading its placement in the legacy binary
 * form. The helper creates an AppContext3 only when no application instance exists yet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Point33;
import geometry.Transform;
import geometry.Vector32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;

class EdgeShapeTest {

	/** An edge made on the plane z = 1 round (1, 2, 1), in the running program (its context tells the views). */
	private static EdgeShape edge() {
		if (Application.getInstance() == null)
			new AppContext3();
		EdgeShape edge = new EdgeShape(null, null);
		Measurement source = new Measurement();
		source.setOrigin(new Point33(1, 2, 1));
		edge.plane = source;
		assertTrue(edge.tryFinishCreation());
		return edge;
	}

	@Test
	void isMadeFromItsSourcePlaneWithItsHandleCircle() {
		EdgeShape edge = edge();
		assertEquals(new Point33(1, 2, 1), edge.getCenter());
		assertEquals(EdgeShape.SEGMENTS, edge.getMeshVertices().size());
		// Every mesh vertex lies HANDLE_RADIUS from the centre, on the plane z = 1.
		for (Point33 p : edge.getMeshVertices()) {
			assertEquals(EdgeShape.HANDLE_RADIUS, p.distance(new Point33(1, 2, 1)), 1e-6);
			assertEquals(1, p.z, 1e-6);
		}
		assertEquals(EdgeShape.SEGMENTS, edge.getWireVertices().size());
		assertEquals(new Point33(1, 2, 1), edge.getVertices().get(0));
	}

	@Test
	void anEditIsUndoneFromItsSavedState() {
		EdgeShape edge = edge();
		DataStore saved = new DataStore(edge.saveState());
		Transform up = new Transform();
		up.setIdentity();
		up.setTranslation(new Vector3d(0, 0, 2));
		// Restoring applies the given transform to the saved state. Lifting by 2 along z moves the
		// centre to (1, 2, 3), and restoring with the identity brings it back to (1, 2, 1).
		edge.restoreState(saved, up);
		assertEquals(new Point33(1, 2, 3), edge.getCenter());
		Transform none = new Transform();
		none.setIdentity();
		edge.restoreState(saved, none);
		assertEquals(new Point33(1, 2, 1), edge.getCenter());
	}

	@Test
	void noPropertiesLoadWithTheControlFlagCleared() {
		EdgeShape edge = edge();
		// Three zeros clear the control flag for this call. The finally block then sets {1, 0}
		// whether or not the call throws.
		ControlFlags.setFlags(new int[3]);
		try {
			edge.applyProperties(new java.util.ArrayList<String>(), null);
		} finally {
			ControlFlags.setFlags(new int[] { 1, 0 });
		}
		// Loading an empty property list with the control flag cleared leaves the centre at (1, 2,
		// 1).
		assertEquals(new Point33(1, 2, 1), edge.getCenter());
	}

	@Test
	void writesAndReadsItsPlacement() throws Exception {
		EdgeShape edge = edge();
		// The plane is moved to (0, 0, 3), with its normal along x, before writing.
		edge.plane = edge.getMeasurement().alignedTo(new Point33(0, 0, 3), new Vector32(1, 0, 0));
		edge.tryFinishCreation();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// bindOwner is what fills the byte stream that readLegacy reads below.
		edge.bindOwner(new Owner(new DataOutputStream(bytes)));
		EdgeShape read = new EdgeShape(null, null);
		assertTrue(read.readLegacy(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "edge.bin", null));
		assertEquals(new Point33(0, 0, 3), read.getCenter());
		assertTrue(read.getMeasurementAt(1).getNormal().epsilonEquals(new Vector32(1, 0, 0), 1e-6f));
		// Three zero bytes do not read as an edge, so readLegacy returns false.
		assertFalse(new EdgeShape(null, null).readLegacy(new DataInputStream(new ByteArrayInputStream(new byte[3])), "edge.bin", null));
	}
}
