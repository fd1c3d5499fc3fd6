package geometry;

import org.jogamp.vecmath.Tuple2f;

/** A point in the plane with float coordinates (vecmath). */
public class Point3 extends org.jogamp.vecmath.Point2f {

    private static final long serialVersionUID = 1L;

    public Point3() { }

    public Point3(float x, float y) { super(x, y); }

    public Point3(Tuple2f t) { super(t); }
}
