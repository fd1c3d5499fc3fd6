package geometry;

/** A corner of a solid, with double coordinates (vecmath). */
public class Vertex3 extends org.jogamp.vecmath.Point3d {

    private static final long serialVersionUID = 1L;

    public Vertex3(double x, double y, double z) { super(x, y, z); }
}
