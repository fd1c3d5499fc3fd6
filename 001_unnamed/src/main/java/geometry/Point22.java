package geometry;

/** A point on the screen, in whole pixels (vecmath). */
public class Point22 extends org.jogamp.vecmath.Point2i {

    private static final long serialVersionUID = 1L;

    public Point22() { }

    public Point22(int x, int y) { super(x, y); }

    /** The pixel nearest to the given position. */
    public Point22(double x, double y) { super((int) Math.round(x), (int) Math.round(y)); }
}
