package unnamed;

import geometry.Matrix4;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/** Scene-graph transforms of the shapes. */
public class TransformUtil {

	/** @return a group placing its children by the matrix; writable makes its transform changeable while live */
	public static TransformGroup createGroup(Matrix4 matrix, boolean writable) {
		TransformGroup group = new TransformGroup(new Transform3D(matrix));
		if (writable)
			group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		return group;
	}
}
