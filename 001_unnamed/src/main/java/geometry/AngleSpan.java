package geometry;

/** The horizontal (x) and vertical (y) opening of a view, in radians (vecmath). */
public class AngleSpan extends org.jogamp.vecmath.Tuple2d {

    private static final long serialVersionUID = 1L;

    public AngleSpan() { }

    public AngleSpan(double x, double y) { super(x, y); }
}
