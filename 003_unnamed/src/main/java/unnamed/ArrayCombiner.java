package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Quaternion;
import geometry.Rotation;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;

/**
 * Builds and applies the placements of a scan file's scans and images.
 */
class ArrayCombiner {

    private ArrayCombiner() {
    }

    /** The point (x, y, z) moved by the placement. */
    static Point32 toCoordinate(double x, double y, double z, Matrix4 placement) {
        Point3f point = new Point3f((float) x, (float) y, (float) z);
        placement.transform(point);
        return new Point32(point);
    }

    static Matrix4 identity() {
        Matrix4 matrix = new Matrix4();
        matrix.setIdentity();
        return matrix;
    }

    static Rotation toMatrix3(Quaternion rotation) {
        Rotation matrix = new Rotation();
        matrix.set(rotation);
        return matrix;
    }

    /** Moves the placement's translation to the point. */
    static void combine(Matrix4 placement, Point32 translation) {
        placement.setTranslation(new Vector3f(translation));
    }

    /** Sets the placement's rotation. */
    static void combine(Matrix4 placement, Rotation rotation) {
        placement.setRotation(rotation);
    }
}
