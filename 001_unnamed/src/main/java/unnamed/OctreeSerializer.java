package unnamed;

import geometry.Point32;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes the description of a point cache's octree: the given metadata, then its cube, depth and point format, as {@code key=value} lines. */
public final class OctreeSerializer {

    private OctreeSerializer() {
    }

    /** Writes the description to {@code out} and closes it. */
    public static void write(HitResult root, OutputStream out, int bucketSize, StorageLayout layout, CacheSettings settings,
            MetadataWriter metadata) throws IOException {
        Point32 center = root.getCenter();
        metadata.put("center", center.x + " " + center.y + " " + center.z);
        metadata.put("radius", root.getRadius());
        metadata.put("bucketSize", bucketSize);
        metadata.put("layout", layout);
        metadata.put("maxLevel", settings.maxLevel);
        metadata.put("minNodeSize", settings.minNodeSize);
        metadata.put("pointFormat", settings.pointFormat);
        try (OutputStream stream = out) {
            stream.write((metadata.getText() + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
