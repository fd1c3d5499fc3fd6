/*
 * A double-precision point in space that is also a Polyline; the getX and getY it needs are
 * inherited from the vecmath tuple.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/** A point in space with double coordinates (vecmath). */
public class Point32 extends org.jogamp.vecmath.Point3d implements Polyline {

    private static final long serialVersionUID = 1L;

    public Point32() { }

    public Point32(double x, double y, double z) { super(x, y, z); }

    /**
     * The first three entries become x, y and z.
     */
    public Point32(double[] xyz) { super(xyz); }

    public Point32(Tuple3d t) { super(t); }

    /**
     * Float components widen to double without loss.
     */
    public Point32(Tuple3f t) { super(t); }
}
