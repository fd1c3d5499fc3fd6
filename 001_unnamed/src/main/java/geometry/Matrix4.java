/*
 * A float 4x4 matrix, made zeroed, from an array of values, or copied from another matrix.
 */
package geometry;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/** A 4x4 float matrix (vecmath). */
public class Matrix4 extends Matrix4f {

    private static final long serialVersionUID = 1L;

    public Matrix4() { }

    public Matrix4(float[] values) { super(values); }

    /**
     * Each double element is narrowed to float, so precision can drop.
     */
    public Matrix4(Matrix4d m) { super(m); }

    public Matrix4(Matrix4f m) { super(m); }
}
