package geometry;

import org.jogamp.vecmath.Tuple2d;

/** A point in the plane with double coordinates (vecmath). */
public class Point2 extends org.jogamp.vecmath.Point2d {

    private static final long serialVersionUID = 1L;

    public Point2() { }

    public Point2(double x, double y) { super(x, y); }

    public Point2(Tuple2d t) { super(t); }
}
