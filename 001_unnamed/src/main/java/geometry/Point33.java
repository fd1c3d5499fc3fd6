package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** A point in space with float coordinates (vecmath). */
public class Point33 extends org.jogamp.vecmath.Point3f {

    private static final long serialVersionUID = 1L;

    public Point33() { }

    public Point33(float x, float y, float z) { super(x, y, z); }

    public Point33(Tuple3d t) { super(t); }

    public Point33(Tuple3f t) { super(t); }

    /** This point with double coordinates. */
    public Point32 toPoint() { return new Point32(this); }

    public Point32 toDoublePoint() { return toPoint(); }

    /** The vector from the origin to this point. */
    public Vector3 toVector() { return new Vector3(this); }
}
