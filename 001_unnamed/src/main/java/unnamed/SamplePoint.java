package unnamed;

/** One sample of a {@link PointKey}: a point and its kind, the number of samples that share its cell (0: none counted). */
public class SamplePoint {

    private final float x, y, z;
    private final int kind;

    public SamplePoint(float x, float y, float z, int kind) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.kind = kind;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }

    public int getKind() {
        return kind;
    }
}
