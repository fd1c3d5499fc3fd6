package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.jogamp.vecmath.AxisAngle4d;
import org.junit.jupiter.api.Test;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Transform;
import geometry.Vector3;

class MatrixFactoryTest {

	@Test
	void placementFromAxesGivesItsRotationAndAngles() {
		Vector3 x = new Vector3(0, 1, 0), y = new Vector3(-1, 0, 0), z = new Vector3(0, 0, 1);
		Transform t = MatrixFactory.fromAxes(x, y, z, new Point32(1, 2, 3));
		assertEquals(3, t.m23, 1e-12);
		AxisAngle4d rotation = MatrixFactory.toAxisAngle(x, y, z);
		assertEquals(Math.PI / 2, rotation.angle, 1e-6);
		assertEquals(1, rotation.z, 1e-6);
		assertArrayEquals(new double[] { 0, 0, Math.PI / 2 }, MatrixFactory.anglesOf(t), 1e-9);
		assertNull(MatrixFactory.toAxisAngle(new Vector3(2, 0, 0), y, z));
	}

	@Test
	void matricesMultiplyInOrderAndSurviveTheirFile() throws Exception {
		Transform move = new Transform();
		move.setIdentity();
		move.setTranslation(new Vector3(5, 0, 0));
		Transform turn = new Transform();
		turn.rotZ(Math.PI / 2);
		Point32 p = new Point32(1, 0, 0);
		MatrixFactory.multiply(move, turn).transform(p);
		assertEquals(5, p.x, 1e-9);
		assertEquals(1, p.y, 1e-9);

		Matrix4 m = new Matrix4(move);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MatrixFactory.write(m, new DataOutputStream(bytes));
		Matrix4 back = MatrixFactory.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
		assertEquals(m, back);
		assertEquals(m, MatrixFactory.invert(MatrixFactory.invert(m)));
	}
}
