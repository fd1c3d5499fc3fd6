package unnamed;

import geometry.Point32;
import geometry.Rotation;
import geometry.Vector3;

/**
 * One entry of a route or layer ({@link ItemGroup2}): a numbered location with an angle, a type, an orientation,
 * a placement, a duration (nanoseconds) and a remark. The waypoint editors read it as getters, the offset
 * editor as accessors.
 */
public class Atom {
    private int id;
    private String name;
    private final Vector3 location;
    private final float angle;
    private final String type;
    private final Rotation orientation;
    private final Point32 placement;
    private long duration;
    private final String remark;

    public Atom(int id, Vector3 location, float angle, String type, Rotation orientation, Point32 placement, long duration, String remark) {
        this.id = id;
        this.name = String.valueOf(id);
        this.location = location;
        this.angle = angle;
        this.type = type;
        this.orientation = orientation;
        this.placement = placement;
        this.duration = duration;
        this.remark = remark;
    }

    /** The orientation a waypoint of the given type starts with: none (identity) until it is turned. */
    public static Rotation toOrientation(String type) {
        Rotation rotation = new Rotation();
        rotation.setIdentity();
        return rotation;
    }

    public int getId() {
        return id;
    }

    public void setIndex(int index) {
        this.id = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector3 getLocation() {
        return location;
    }

    public float getAngle() {
        return angle;
    }

    public String getType() {
        return type;
    }

    public Rotation getOrientation() {
        return orientation;
    }

    public Point32 getPlacement() {
        return placement;
    }

    public long getDuration() {
        return duration;
    }

    public long getTime() {
        return duration;
    }

    public void setTime(long time) {
        this.duration = time;
    }

    public String getRemark() {
        return remark;
    }

    public String name() {
        return name;
    }

    public Vector3 position() {
        return location;
    }

    public float radius() {
        return angle;
    }

    public String label() {
        return type;
    }

    public long created() {
        return duration;
    }

    public String comment() {
        return remark;
    }
}
