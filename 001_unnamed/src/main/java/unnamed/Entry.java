package unnamed;

/** One point of a scan in the sample tree: its position, colour, flags, its index in its scan and the scan's id. */
public class Entry {

    private final float x, y, z;
    private final int color, flags, index, id;

    public Entry(float x, float y, float z, int color, int flags, int index, int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = color;
        this.flags = flags;
        this.index = index;
        this.id = id;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
    /** @return the colour, 0xRRGGBB */
    public int getColor() { return color; }
    public int getFlags() { return flags; }
    public int getIndex() { return index; }
    /** @return the id of the scan the point comes from */
    public int getId() { return id; }

    /** @return where the point lies */
    public geometry.Point32 getLocation() {
        return new geometry.Point32(x, y, z);
    }
}
