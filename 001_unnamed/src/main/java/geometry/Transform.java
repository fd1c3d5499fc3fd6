package geometry;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/** A placement in space: a 4x4 double matrix (vecmath) that moves points and vectors. */
public class Transform extends Matrix4d {

    private static final long serialVersionUID = 1L;

    public Transform() { }

    public Transform(double[] values) { super(values); }

    public Transform(Matrix4d m) { super(m); }

    public Transform(Matrix4f m) { super(m); }
}
