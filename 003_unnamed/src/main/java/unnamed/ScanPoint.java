/*
 * Wraps one scan element of a scan file's XML, with the section of its records handled by the
 * superclass. The constructor reads the pose once into a rotation and a translation, and
 * getTransform joins them into one matrix. The grid size is read from the scan's index bounds each
 * time it is asked for. Every missing element falls back to a default, so a scan without a pose or
 * bounds still loads.
 */
package unnamed;

import geometry.Matrix4;
import geometry.Point32;
import geometry.Rotation;

import java.io.IOException;

import org.jogamp.vecmath.Vector3f;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One scan of a scan file: its records (a section), its name, its pose and the size of its row and
 * column grid.
 */
class ScanPoint extends SectionInfo {

    /**
     * Field names of the record prototype, matched by hasAttribute.
     */
    final String xKey = "cartesianX", yKey = "cartesianY", zKey = "cartesianZ", intensityKey = "intensity";
    final String redKey = "colorRed", greenKey = "colorGreen", blueKey = "colorBlue";
    final String rowKey = "rowIndex", colKey = "columnIndex";

    final String name;
    final String index;
    final Point32 translation = new Point32();
    final Rotation rotation;
    private final Element scan;

    ScanPoint(E57Reader reader, Element points, Element scan, String name, String index) throws IOException {
        super(reader, points);
        this.scan = scan;
        this.name = name;
        this.index = index;
        Element pose = child(scan, "pose");
        Element turn = child(pose, "rotation"), shift = child(pose, "translation");
        // A missing rotation gives the quaternion w 1, x 0, y 0, z 0, which is no rotation. A
        // missing translation leaves the origin.
        rotation = E57Reader.quaternionToMatrix((float) number(turn, "w", 1), (float) number(turn, "x", 0), (float) number(turn, "y", 0),
                (float) number(turn, "z", 0));
        translation.set(number(shift, "x", 0), number(shift, "y", 0), number(shift, "z", 0));
    }

    /**
     * Finds the first element with the tag anywhere below parent, not only among its direct
     * children. Returns null when parent is null, so lookups can be chained through absent
     * elements.
     */
    static Element child(Element parent, String tag) {
        if (parent == null)
            return null;
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    static double number(Element parent, String tag, double absent) {
        Element element = child(parent, tag);
        // An absent element gives the caller's default; a present one is converted through its
        // ElementValue.
        return element == null ? absent : new ElementValue(element).getValue().doubleValue();
    }

    /** The pose: rotation, then translation. */
    Matrix4 getTransform() {
        Matrix4 matrix = new Matrix4();
        // Starts from identity, so the entries that the rotation and translation do not set keep
        // their identity values.
        matrix.setIdentity();
        matrix.setRotation(rotation);
        matrix.setTranslation(new Vector3f(translation));
        return matrix;
    }

    int getWidth() {
        Element bounds = child(scan, "indexBounds");
        // Bounds are inclusive: columns 0 to 1023 give 1024. Without indexBounds the defaults give
        // -1 - 0 + 1 = 0.
        return (int) (number(bounds, "columnMaximum", -1) - number(bounds, "columnMinimum", 0) + 1);
    }

    int getHeight() {
        Element bounds = child(scan, "indexBounds");
        return (int) (number(bounds, "rowMaximum", -1) - number(bounds, "rowMinimum", 0) + 1);
    }

    /** Whether the records lie on a row and column grid, so that they make an image. */
    boolean hasImage() {
        // A zero width or height, as when bounds are missing, means there is no image even if row
        // and column fields exist.
        return hasAttribute(rowKey) && hasAttribute(colKey) && getWidth() > 0 && getHeight() > 0;
    }
}
