package unnamed;

import geometry.Matrix4;
import geometry.Point33;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.vecmath.Vector3d;

/** A ball drawn in the 3D view: the handles of the shapes. */
public class SphereGeometry {

	private static final int MERIDIANS = 16, PARALLELS = 8;

	/**
	 * A sphere of the radius round the centre, placed by the transform (none: the centre is a world point), in the
	 * appearance; the node's user data is the given object.
	 */
	public static Node create(Point33 centre, float radius, Appearance appearance, Matrix4 transform, Object userData) {
		TriangleArray triangles = new TriangleArray(MERIDIANS * PARALLELS * 6, TriangleArray.COORDINATES | TriangleArray.NORMALS);
		int v = 0;
		for (int i = 0; i < PARALLELS; i++) {
			for (int j = 0; j < MERIDIANS; j++) {
				double[][] quad = { corner(i, j), corner(i + 1, j), corner(i + 1, j + 1), corner(i, j + 1) };
				for (int k : new int[] { 0, 1, 2, 0, 2, 3 }) {
					triangles.setNormal(v, new float[] { (float) quad[k][0], (float) quad[k][1], (float) quad[k][2] });
					triangles.setCoordinate(v++, new double[] { radius * quad[k][0], radius * quad[k][1], radius * quad[k][2] });
				}
			}
		}
		Shape3D ball = new Shape3D(triangles, appearance);
		ball.setUserData(userData);
		Transform3D placement = new Transform3D();
		if (transform != null)
			placement.set(transform);
		Transform3D offset = new Transform3D();
		offset.setTranslation(new Vector3d(centre));
		placement.mul(offset);
		TransformGroup group = new TransformGroup(placement);
		group.addChild(ball);
		return group;
	}

	/** The unit sphere's point on parallel i (0: the north pole) and meridian j. */
	private static double[] corner(int i, int j) {
		double lat = Math.PI * i / PARALLELS, lon = 2 * Math.PI * j / MERIDIANS;
		return new double[] { Math.sin(lat) * Math.cos(lon), Math.sin(lat) * Math.sin(lon), Math.cos(lat) };
	}
}
