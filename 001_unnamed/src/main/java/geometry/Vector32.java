package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** A vector in space with float components (vecmath). */
public class Vector32 extends org.jogamp.vecmath.Vector3f {

    private static final long serialVersionUID = 1L;

    public Vector32() { }

    public Vector32(float x, float y, float z) { super(x, y, z); }

    public Vector32(Tuple3d t) { super(t); }

    public Vector32(Tuple3f t) { super(t); }

    /** This vector with double components. */
    public Vector3 toVector() { return new Vector3(this); }

    public Vector3 toVector3() { return toVector(); }

    public Vector3 toDoubleVector() { return toVector(); }
}
