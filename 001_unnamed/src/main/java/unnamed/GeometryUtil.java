package unnamed;

import geometry.Vector32;

/** Vector helpers of the path geometry. */
public final class GeometryUtil {
    private GeometryUtil() {
    }

    /** The cross product a x b. */
    public static Vector32 cross(Vector32 a, Vector32 b) {
        Vector32 result = new Vector32();
        result.cross(a, b);
        return result;
    }
}
