package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OrientedBoxShapeTest {

	/** A box outline of 2 x 1 m, its frame 0.1 m wide, on the plane z = 1. */
	private static OrientedBoxShape box() {
		Measurement plane = new Measurement();
		plane.setOrigin(new Point33(0, 0, 1));
		OrientedBoxShape shape = new OrientedBoxShape(null, null);
		shape.points = new ArrayList<Point33>(GeometryUtil2.buildOutline(plane, 2, 1, 0));
		shape.outlineDepth = 0.1;
		shape.rebuildGeometry();
		return shape;
	}

	@Test
	void buildsItsOutlineFromItsPoints() {
		OrientedBoxShape shape = box();
		assertNotNull(shape.getMeasurement());
		assertEquals(8, shape.getEditedPoints().size());
		assertEquals(2, shape.boxWidth, 1e-6);
		assertEquals(1, shape.getMeasurement().getOrigin().z, 1e-6);
		assertTrue(shape.getSelectionBounds().isValid());
		assertEquals(0, shape.distanceTo(0, 0, 1), 1e-6);
		assertEquals(2, Math.abs(shape.distanceTo(0, 0, 3)), 1e-6);
		Map<EntrySource, String> values = shape.getPropertyValues();
		assertTrue(values.containsKey(PropertyId.WIDTH) && values.containsKey(PositionAttr.CENTER_Z));
	}

	@Test
	void aBoxPlacedOnAFrameBuildsItsOutlineAndItsIndices() {
		Measurement frame = new Measurement();
		frame.setOrigin(new Point33(0, 0, 1));
		OrientedBoxShape shape = OrientedBoxShape.create(frame, null, 2, 1, 0.5, "box", null, false, false, null, null, null);
		assertEquals(8, shape.getEditedPoints().size());
		assertEquals(9, shape.editedIndices.size());
	}

	@Test
	void undoPutsBackTheSavedPointsMoved() {
		OrientedBoxShape shape = box();
		PropertyMap saved = shape.saveState();
		shape.points.set(2, new Point33(9, 9, 9));
		Transform up = new Transform();
		up.setIdentity();
		up.setTranslation(new Vector3(0, 0, 2));
		shape.restoreState(new DataStore(saved), up);
		assertEquals(new Point33(2, 1, 3), shape.points.get(2));
		assertEquals(3, shape.getEditedPoints().get(0).z, 1e-6);
	}

	@Test
	void dragsTheSelectedCornerOntoThePlane() {
		OrientedBoxShape shape = box();
		shape.setSelectedIndex(2);
		assertTrue(shape.applyEdit(null, shape.getMeasurement(), new Point32(3, 2, 5), new Point32(3, 2, -5), false));
		assertEquals(new Point33(3, 2, 1), shape.points.get(2));
		shape.setSelectedIndex(-1);
		assertFalse(shape.applyEdit(null, shape.getMeasurement(), new Point32(3, 2, 5), new Point32(3, 2, -5), false));
		shape.setSelectedIndex(0);
		assertFalse(shape.applyEdit(null, shape.getMeasurement(), new Point32(0, 0, 5), new Point32(1, 0, 5), false),
				"a ray along the plane meets it nowhere");
	}

	@Test
	void writesAndReadsItsStateInBinary() throws Exception {
		OrientedBoxShape shape = box();
		shape.setName("box");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		shape.bindOwner(new Owner(new DataOutputStream(bytes)));
		OrientedBoxShape read = new OrientedBoxShape();
		assertTrue(read.readLegacy(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, null));
		assertEquals("box", read.getName());
		assertEquals(shape.points, read.points);
		assertFalse(read.readLegacy(new DataInputStream(new ByteArrayInputStream(new byte[3])), null, null));
	}

	@Test
	void aFlatPolygonTellsInsideOutsideAndSide() {
		List<Point33> square = GeometryUtil2.buildOutline(null, 1, 1, 0);
		TriangleMesh mesh = new TriangleMesh(square, false);
		assertTrue(mesh.isValid());
		assertTrue(mesh.contains(0.5, 0.5, 7));
		assertFalse(mesh.contains(1.5, 0.5, 0));
		assertEquals(0.5, mesh.valueAt(1.5, 0.5, 0), 1e-6);
		assertEquals(-2, new TriangleMesh(square, true).valueAt(0.5, 0.5, 2), 1e-6);
		TriangleMesh line = new TriangleMesh(square.subList(0, 2), false);
		assertFalse(line.isValid());
		assertEquals(Double.POSITIVE_INFINITY, line.valueAt(0, 0, 0));
	}

	@Test
	void aPlacementTurnsLocalIntoWorldAndBack() {
		Measurement plane = new Measurement();
		plane.setOrigin(new Point33(1, 2, 3));
		plane.setAxes(new geometry.Vector32(0, 1, 0), new geometry.Vector32(-1, 0, 0));
		Point32 world = plane.toWorld(1, 2, 3);
		assertEquals(new Point32(-1, 3, 6), world);
		assertEquals(new Point32(1, 2, 3), plane.toLocal(world));
		plane.flip();
		assertEquals(-3, plane.signedDistance(world), 1e-9);
	}
}
