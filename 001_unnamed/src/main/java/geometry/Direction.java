package geometry;

/** A direction of the scene: the difference of two points, or a normal. */
public class Direction extends Vec3 {

    private static final long serialVersionUID = 1L;

    public Direction() { }

    public Direction(double x, double y, double z) { super((float) x, (float) y, (float) z); }
}
