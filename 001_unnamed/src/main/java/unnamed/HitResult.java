package unnamed;

import geometry.Point32;

import org.jogamp.java3d.BoundingBox;
import org.jogamp.vecmath.Point3d;

/** The cube that holds a point cloud: its centre and half its side. */
public class HitResult {

    private Point32 center = new Point32();
    private double radius;

    /** @return the smallest cube around the box, centred on it */
    public static HitResult of(BoundingBox box) {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        box.getLower(lower);
        box.getUpper(upper);
        HitResult hit = new HitResult();
        hit.setCenter(new Point32((lower.x + upper.x) / 2, (lower.y + upper.y) / 2, (lower.z + upper.z) / 2));
        hit.setRadius(Math.max(upper.x - lower.x, Math.max(upper.y - lower.y, upper.z - lower.z)) / 2);
        return hit;
    }

    /** @return whether the box is set and holds a point: its lower corner is nowhere above its upper one */
    public static boolean isValid(BoundingBox box) {
        if (box == null) {
            return false;
        }
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        box.getLower(lower);
        box.getUpper(upper);
        return lower.x <= upper.x && lower.y <= upper.y && lower.z <= upper.z;
    }

    public Point32 getCenter() {
        return center;
    }

    public void setCenter(Point32 center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** @return the side of the cube */
    public double getExtent() {
        return 2 * radius;
    }

    @Override
    public String toString() {
        return center + " +/- " + radius;
    }
}
