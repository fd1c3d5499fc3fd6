/*
 * A double vector in space, made zeroed, from three components, or copied from a double or float
 * tuple.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** A vector in space with double components (vecmath). */
public class Vector3 extends org.jogamp.vecmath.Vector3d {

    private static final long serialVersionUID = 1L;

    public Vector3() { }

    public Vector3(double x, double y, double z) { super(x, y, z); }

    public Vector3(Tuple3d t) { super(t); }

    /**
     * Float components widen to double exactly.
     */
    public Vector3(Tuple3f t) { super(t); }
}
