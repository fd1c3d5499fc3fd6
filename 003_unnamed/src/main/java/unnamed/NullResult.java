package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Polyline;
import geometry.Vec3;

import org.jogamp.vecmath.Point3f;

/**
 * Conversions of points and vectors between their double and float forms, and their clean-up.
 */
class NullResult {

    private NullResult() {
    }

    static Point3f toPoint(Point32 point) {
        return new Point3f(point);
    }

    /** The position that the placement moves the origin to. */
    static Polyline toResolution(Matrix4 placement) {
        return (Polyline) new Point32(placement.m03, placement.m13, placement.m23);
    }

    /** Sets the components that are not finite numbers to 0. */
    static void sanitize(Vec3 vector) {
        if (!Double.isFinite(vector.x))
            vector.x = 0;
        if (!Double.isFinite(vector.y))
            vector.y = 0;
        if (!Double.isFinite(vector.z))
            vector.z = 0;
    }
}
