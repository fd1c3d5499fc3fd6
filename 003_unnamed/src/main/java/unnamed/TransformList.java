package unnamed;

import java.util.ArrayList;

import org.jogamp.vecmath.Point3f;

/**
 * Points of a scan file placed in the scene, such as the corners of its scans' bounds.
 */
class TransformList extends ArrayList<Point3f> {

    private static final long serialVersionUID = 1L;
}
