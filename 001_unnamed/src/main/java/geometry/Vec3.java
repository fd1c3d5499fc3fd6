package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** A vector or RGB triple with float components (vecmath). */
public class Vec3 extends org.jogamp.vecmath.Vector3f {

    private static final long serialVersionUID = 1L;

    public Vec3() { }

    public Vec3(float x, float y, float z) { super(x, y, z); }

    public Vec3(Tuple3d t) { super(t); }

    public Vec3(Tuple3f t) { super(t); }
}
