package geometry;

import org.jogamp.vecmath.Matrix3d;

/** 3x3 rotation (or planar affine) matrix. */
public class Rotation extends Matrix3d {

	private static final long serialVersionUID = 1L;
}
