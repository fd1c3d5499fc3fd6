/*
 * Checks that the geometry helpers accept double and float points and vectors together and return
 * double results, on values easy to verify by hand.
 */
package tuples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tuples.Points.Point3d;
import tuples.Points.Point3f;
import tuples.Vectors.Vector3d;
import tuples.Vectors.Vector3f;
import util.geom.RvUtilGeom;

class GeometryTest {

    /**
     * Compares each coordinate through the double accessors with a 1e-9 tolerance, so float and
     * double points are checked alike.
     */
    private static void assertPoint(double x, double y, double z, Point3 p) {
        assertEquals(x, p.xd(), 1e-9);
        assertEquals(y, p.yd(), 1e-9);
        assertEquals(z, p.zd(), 1e-9);
    }

    @Test
    void pointsAndVectorsOfBothPrecisionsMeetInTheGeometryHelpers() {
        Point3d origin = new Point3d(0, 0, 0);
        Point3f far = new Point3f(2, 4, 6);
        // The midpoint of (0,0,0) and (2,4,6) is (1,2,3), and the distance to (3,4,0) is the 3-4-5
        // triangle.
        assertPoint(1, 2, 3, RvUtilGeom.centre(origin, far));
        assertEquals(5, RvUtilGeom.distance(origin, new Point3f(3, 4, 0)), 1e-9);

        Vector3d x = new Vector3d(1, 0, 0);
        Vector3f y = new Vector3f(0, 1, 0);
        Vector3d z = RvUtilGeom.produitVectoriel(x, y);
        assertEquals(1, z.zd(), 1e-9);
        assertEquals(0, RvUtilGeom.produitScalaire(x, y), 1e-9);

        // The line from (1,1,5) along (0,0,-2) meets the plane through the origin with normal z,
        // the cross product of x and y, at (1,1,0).
        Point3d hit = RvUtilGeom.intersectionDroitePlan(new Point3d(1, 1, 5), new Vector3d(0, 0, -2), origin, z);
        assertPoint(1, 1, 0, hit);
        // (7,3,-5) lies 5 below that plane, and the expected distance is positive.
        assertEquals(5, RvUtilGeom.distanceAuPlan(new Point3f(7, 3, -5), origin, z), 1e-9);
    }
}
