/*
 * Builds an oriented frame (a Measurement) for a shape from the frame name held by the owner's
 * view. A joint takes its three integers and its attribute from the owner's view when that view is
 * a SecondaryView; frameOf then passes the view's frame name and node-frame flag to lookupFrame.
 * Two names build a frame from the shape's own axes or node frame. Two others copy a stored
 * measurement and adjust its axes by sign and swap rules. The static level, set to 0 at class
 * load, makes getBias return 37, and that nonzero bias selects which of those adjustments run.
 */
package unnamed;

import geometry.Vec3;
import geometry.Vector3;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class SkeletonJoint {

    public Validator owner;
    public SecondaryView attribute;
    /**
     * Default to 1, 2 and -1 when the owner's view is not a SecondaryView.
     */
    public int primary;
    public int secondary;
    public int tertiary;
    /**
     * Static and shared by every instance; getBias only checks whether it is zero.
     */
    private static int level;
    private static final String[] strings;

    static {
        // Decodes the packed string table: two packed strings, each split into length-prefixed chunks.
        var decoded = new String[6];
        var count = 0;
        var packed = "";
        var packedLength = packed.length();
        // Runs at class load, so getBias returns 37 until setLevel sets a nonzero value.
        setLevel(0);
        int chunkLength = 17;
        var pos = -1;
        var seed = 45;
        var secondPass = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            var chars = packed.substring(pos, pos + chunkLength).toCharArray();
            var j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                // Same cycling XOR scheme as the other table, with its own masks and seeds.
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            pos = -1;
            seed = 19;
            secondPass = true;
        }
        strings = decoded;
    }

    /**
     * owner must be non-null, since getView is called on it before anything else.
     */
    public SkeletonJoint(Validator owner) {
        this.primary = 1;
        this.secondary = 2;
        this.tertiary = -1;
        this.owner = owner;
        if (this.owner.getView() instanceof SecondaryView) {
            this.attribute = (SecondaryView) this.owner.getView();
            this.primary = this.attribute.getPrimary();
            this.secondary = this.attribute.getSecondary();
            this.tertiary = this.attribute.getTertiary();
        }
    }

    public boolean isAttached() {
        return this.attribute != null;
    }

    /**
     * Returns null when no SecondaryView is attached or the view has no frame name; otherwise it
     * delegates entirely to lookupFrame.
     */
    public Measurement frameOf(AbstractShapeObject shape) {
        var frameName = this.attribute != null ? this.attribute.getFrameName() : null;
        if (frameName == null) {
            return null;
        }
        var useNodeFrame = this.attribute != null ? this.attribute.usesNodeFrame() : false;
        if (this.attribute != null) {
            return lookupFrame(shape, frameName, useNodeFrame);
        }
        return lookupFrame(shape, frameName, useNodeFrame);
    }

    /**
     * Picks a viewing direction and an up vector from the shape's axes. Axis 1 works from the X
     * axis and every other value from the Y axis. The shape counts as vertical only when the Z
     * axis's y component is exactly ±1.
     */
    private static Measurement frameFromAxis(AbstractShapeObject shape, int axis) {
        if (shape == null) {
            return null;
        }
        var defaultUp = MathUtil.defaultUp();
        var origin = shape.getOrigin();
        var xAxis = shape.getXAxis();
        var yAxis = shape.getYAxis();
        var zAxis = shape.getZAxis();
        var vertical = false;
        // Exact float comparison: a Z axis with y of 0.9999 is not treated as vertical here,
        // unlike frameFromNode.
        if (Math.abs(zAxis.y) == 1.0) {
            vertical = true;
        }
        var frame = new Measurement();
        frame.setOrigin((Tuple3d) origin);
        Vector3 direction;
        Vector3 up;
        switch (axis) {
            default:
                if (vertical) {
                    direction = new Vector3(yAxis);
                    // Flips the direction only when its x component is exactly 1.
                    if (Math.abs(direction.x) == 1.0F && direction.x == 1.0F) {
                        direction.set(-direction.x, -direction.y, -direction.z);
                    }
                    up = defaultUp;
                } else {
                    direction = new Vector3(zAxis);
                    var sign = 1;
                    if (Math.abs(direction.x) == 1.0F && direction.x == 1.0F) {
                        direction.set(-direction.x, -direction.y, -direction.z);
                        sign = -1;
                    }
                    // The up vector takes the same sign as the direction flip, so both flip
                    // together.
                    up = new Vector3(sign * yAxis.x, sign * yAxis.y, sign * yAxis.z);
                }
                break;
            case 1:
                if (vertical) {
                    direction = new Vector3(xAxis);
                    if (Math.abs(direction.x) == 1.0F && direction.x == 1.0F) {
                        direction.set(-direction.x, -direction.y, -direction.z);
                    }
                    up = defaultUp;
                } else {
                    direction = new Vector3(zAxis);
                    var sign = 1;
                    if (Math.abs(direction.x) == 1.0F && direction.x == 1.0F) {
                        direction.set(-direction.x, -direction.y, -direction.z);
                        sign = -1;
                    }
                    // Uses the negated X axis as up, multiplied again by the flip sign.
                    up = new Vector3(-sign * xAxis.x, -sign * xAxis.y, -sign * xAxis.z);
                }
        }
        frame.setAxes(direction, up);
        return frame;
    }

    /**
     * Same direction and up rules as frameFromAxis, but read from the shape's node frame with a
     * 0.999 tolerance. Returns null when there is no node frame, which makes lookupFrame fall back
     * to frameFromAxis.
     */
    private static Measurement frameFromNode(AbstractShapeObject shape, int axis) {
        if (shape == null) {
            return null;
        }
        var defaultUp = MathUtil.defaultUp();
        var nodeFrame = shape.getNodeFrame();
        if (nodeFrame == null) {
            return null;
        }
        var origin = nodeFrame.getOrigin();
        var xAxis = nodeFrame.getAxisX();
        var yAxis = nodeFrame.getAxisY();
        var zAxis = nodeFrame.getAxisZ();
        var vertical = false;
        if (Math.abs(zAxis.y) > 0.999) {
            vertical = true;
        }
        var frame = new Measurement();
        frame.setOrigin(origin);
        Vector3 direction;
        Vector3 up;
        switch (axis) {
            default:
                if (vertical) {
                    direction = new Vector3(yAxis);
                    if (Math.abs(direction.x) > 0.999 && direction.x > 0.999) {
                        direction.negate();
                    }
                    up = defaultUp;
                } else {
                    direction = new Vector3(zAxis);
                    var sign = 1;
                    if (Math.abs(direction.x) > 0.999 && direction.x > 0.999) {
                        direction.negate();
                        sign = -1;
                    }
                    up = new Vector3(sign * yAxis.x, sign * yAxis.y, sign * yAxis.z);
                }
                break;
            case 1:
                if (vertical) {
                    direction = new Vector3(xAxis);
                    if (Math.abs(direction.x) > 0.999 && direction.x > 0.999) {
                        direction.negate();
                    }
                    up = defaultUp;
                } else {
                    direction = new Vector3(zAxis);
                    var sign = 1;
                    if (Math.abs(direction.x) > 0.999 && direction.x > 0.999) {
                        direction.negate();
                        sign = -1;
                    }
                    up = new Vector3(-sign * xAxis.x, -sign * xAxis.y, -sign * xAxis.z);
                }
        }
        frame.setAxes(direction, up);
        return frame;
    }

    /**
     * Returns null for a null shape or an unrecognized name, or when the shape has no measurement
     * for the chosen axis.
     */
    public static Measurement lookupFrame(AbstractShapeObject shape, String frameName, boolean useNodeFrame) {
        var bias = getBias();
        if (shape == null) {
            return null;
        }
        shapeFrame:
        {
            // Matches on hashCode, then confirms with equals, so a string sharing one of these
            // hashes but a different value returns null.
            switch (frameName.hashCode()) {
                case 2030823:
                    if (!frameName.equals(strings[1])) {
                        return null;
                    }
                    break shapeFrame;
                case 67167753:
                    if (!frameName.equals(strings[4])) {
                        return null;
                    }
                    break shapeFrame;
                case 1771589183:
                    if (!frameName.equals(strings[5])) {
                        return null;
                    }
                    break;
                case 1771589184:
                    if (!frameName.equals(strings[0])) {
                        return null;
                    }
                    break;
                default:
                    return null;
            }
            // axis is 1 only when the name equals this table entry; every other accepted name gets
            // 2, the default case in the frame builders.
            var axis = frameName.equals(strings[2]) ? 1 : 2;
            Measurement frame = null;
            if (useNodeFrame) {
                frame = frameFromNode(shape, axis);
            }
            // Also covers useNodeFrame false and a shape without a node frame.
            if (frame == null) {
                frame = frameFromAxis(shape, axis);
            }
            return frame;
        }
        // Measurement branch: copies the shape's stored measurement for axis 1 or 2 and then
        // normalizes its axes below.
        var axis = frameName.equals(strings[3]) ? 1 : 2;
        var axisFrame = shape.getMeasurementAt(axis);
        if (axisFrame == null) {
            return null;
        }
        var result = new Measurement();
        copied:
        {
            // With a nonzero bias, axis 1 keeps an exact copy. Otherwise the origin is copied and
            // X is reversed, with Y re-read from the shape's measurement.
            if (axis == 1) {
                result = new Measurement(axisFrame);
                if (bias != 0) {
                    break copied;
                }
            }
            result.setOrigin((Tuple3f) axisFrame.getOrigin());
            var sourceX = axisFrame.getAxisX();
            var reversedX = new Vector3(sourceX);
            reversedX.negate();
            result.setAxes(reversedX, new Vector3(shape.getMeasurementAt(axis).getAxisY()));
        }
        // Adjusts only when Z is not near vertical, rotating X or Y so that neither points near
        // straight up or down.
        if (Math.abs(result.getAxisZ().y) < 0.99) {
            var xAxis = new Vec3(result.getAxisX());
            var yAxis = new Vec3(result.getAxisY());
            var correction = 0;
            var xSign = 0;
            detect:
            {
                // With a nonzero bias, an X axis near vertical skips the Y check. With bias 0, a Y
                // axis pointing near straight down overrides it with correction 2.
                if (Math.abs(xAxis.y) > 0.99) {
                    correction = 1;
                    xSign = xAxis.y > 0.0 ? 1 : -1;
                    if (bias != 0) {
                        break detect;
                    }
                }
                if (Math.abs(yAxis.y) > 0.99 && yAxis.y < 0.0) {
                    correction = 2;
                }
            }
            switch (correction) {
                case 1: {
                    Vec3 newX;
                    Vec3 newY;
                    swap:
                    {
                        // Example with a nonzero bias: X = (0,1,0) and Y = (1,0,0) give xSign 1,
                        // so the new X is (-1,0,0) and the new Y is (0,1,0).
                        if (xSign == 1) {
                            newX = new Vec3(-yAxis.x, -yAxis.y, -yAxis.z);
                            newY = new Vec3(xAxis);
                            if (bias != 0) {
                                break swap;
                            }
                        }
                        newX = new Vec3(yAxis);
                        newY = new Vec3(-xAxis.x, -xAxis.y, -xAxis.z);
                    }
                    result.setAxes(newX, newY);
                    if (bias != 0) {
                        return result;
                    }
                }
                // falls through: without the bias both axes are flipped as well
                case 2:
                    xAxis.negate();
                    yAxis.negate();
                    result.setAxes(xAxis, yAxis);
                    break;
                default:
                    break;
            }
            if (bias != 0) {
                return result;
            }
        }
        // Reached with a nonzero bias only when Z was near vertical; it flips X and Y together so
        // that Y's z component is not negative.
        var xAxis = new Vec3(result.getAxisX());
        var yAxis = new Vec3(result.getAxisY());
        if (yAxis.z < 0.0) {
            xAxis.negate();
            yAxis.negate();
            result.setAxes(xAxis, yAxis);
        }
        return result;
    }

    public static void setLevel(int i) {
        level = i;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * 37 is only a nonzero flag: every caller here checks bias against 0.
     */
    public static int getBias() {
        if (getLevel() == 0) {
            return 37;
        }
        return 0;
    }

}
