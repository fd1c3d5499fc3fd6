package unnamed;

import geometry.Point32;

/** The octree of a point cache: its root cube, cut as the points come down to the settings' deepest level. */
public class OctreeIndex {

    private final PointSource root;

    public OctreeIndex(HitResult bounds, CacheSettings settings) {
        Point32 c = bounds.getCenter();
        root = new PointSource(1, 0, new double[] { c.x, c.y, c.z }, bounds.getRadius(), settings.storagePath.toFile());
    }

    public PointSource getRoot() {
        return root;
    }
}
