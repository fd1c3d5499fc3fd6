package geometry;

import org.jogamp.vecmath.Tuple3d;

/** A position in space with double coordinates (vecmath). */
public class Position3 extends org.jogamp.vecmath.Point3d {

    private static final long serialVersionUID = 1L;

    public Position3() { }

    public Position3(double x, double y, double z) { super(x, y, z); }

    public Position3(Tuple3d t) { super(t); }
}
