package unnamed;

import java.io.File;

/**
 * A node of the octree of a point cache: a cube of the cloud, cut into eight below it down to the leaves, which
 * hold the points. A leaf's points lie in the cache file, or, once it was evicted from memory, in its own file.
 */
public class PointSource extends Collection2 {

    private final double[] center;
    private final double radius;
    private final File folder;
    private final PointSource[] children = new PointSource[8];
    private long pointCount;

    public PointSource(long key, int level, double[] center, double radius, File folder) {
        super(key, level);
        this.center = center;
        this.radius = radius;
        this.folder = folder;
    }

    /** @return the leaf that holds the point, made on the way down at most {@code maxLevel} levels or to a side of {@code minSide} */
    public PointSource locate(float x, float y, float z, int maxLevel, double minSide) {
        PointSource node = this;
        while (node.getUnitNames() < maxLevel && node.radius > minSide) {
            node = node.child((x >= node.center[0] ? 1 : 0) | (y >= node.center[1] ? 2 : 0) | (z >= node.center[2] ? 4 : 0));
        }
        return node;
    }

    private synchronized PointSource child(int octant) {
        if (children[octant] == null) {
            double half = radius / 2;
            double[] c = { center[0] + ((octant & 1) != 0 ? half : -half), center[1] + ((octant & 2) != 0 ? half : -half),
                    center[2] + ((octant & 4) != 0 ? half : -half) };
            children[octant] = new PointSource(getKeyValue() * 8 + octant, getUnitNames() + 1, c, half, folder);
            addChild(children[octant]);
        }
        return children[octant];
    }

    public synchronized void addPoints(long count) {
        pointCount += count;
    }

    /** @return the points stored in the node */
    public synchronized long getSourceSize() {
        return pointCount;
    }

    public long getId() {
        return getKeyValue();
    }

    /** @return the name of the node: its key in octal, one digit a level below the root */
    public String getName() {
        return "r" + Long.toOctalString(getKeyValue()).substring(1);
    }

    /** @return the node's own point file in the cache folder, once it was evicted */
    public File getFile() {
        return new File(folder, getName() + ".bin");
    }
}
