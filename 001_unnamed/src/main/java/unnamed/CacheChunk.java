package unnamed;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A buffer of points read from a scan file, on their way to the leaves of the octree. The builder keeps a pool of
 * them: a reader fills one and queues it, the writer shares its points out among the leaves and hands it back.
 */
public class CacheChunk {

    public String name;
    private final ByteBuffer buffer;
    private final int capacity;
    /** The last buffer of its scan file. */
    public volatile boolean sourceDone;
    /** The buffer was filled to its capacity. */
    public volatile boolean bufferDone;
    /** The root of the octree its points go down. */
    PointSource root;
    CacheSettings settings;
    private int points;
    private long writtenBytes;

    public CacheChunk(String name, ByteBuffer buffer, int capacity) {
        this.name = name;
        this.buffer = buffer;
        this.capacity = capacity;
    }

    public boolean isFull() {
        return points >= capacity;
    }

    /** Adds a point in the given format: three floats, then three colour bytes if the format has colour. */
    public void put(float x, float y, float z, int r, int g, int b, PointFormat format) {
        buffer.putFloat(x).putFloat(y).putFloat(z);
        if (format.hasColor()) {
            buffer.put((byte) r).put((byte) g).put((byte) b);
        }
        points++;
    }

    /** @return the bytes of the points put */
    public long getTotalBytes() {
        return buffer.position();
    }

    /** @return the bytes that went straight to the files of evicted leaves in the last {@link #copyTo} */
    public long getWrittenBytes() {
        return writtenBytes;
    }

    /**
     * Shares the points out among the leaves of the octree: a leaf's points are added to its entry, or, once the leaf
     * was evicted, to its own file.
     *
     * @param internalBuffer room for the bytes of all points of the buffer
     * @return the bytes added to entries
     */
    public int copyTo(Map<PointSource, CacheEntry> entries, byte[] internalBuffer) throws IOException {
        int size = settings.pointFormat.getPointSize();
        int length = buffer.position();
        buffer.flip();
        buffer.get(internalBuffer, 0, length);
        ByteBuffer points = ByteBuffer.wrap(internalBuffer, 0, length);
        int copied = 0;
        writtenBytes = 0;
        for (int offset = 0; offset < length; offset += size) {
            PointSource leaf = root.locate(points.getFloat(offset), points.getFloat(offset + 4), points.getFloat(offset + 8),
                    settings.maxLevel, settings.minNodeSize * settings.bucketSize / 2);
            leaf.addPoints(1);
            if (leaf.getFile().exists()) {
                try (OutputStream out = new FileOutputStream(leaf.getFile(), true)) {
                    out.write(internalBuffer, offset, size);
                }
                writtenBytes += size;
            } else {
                entries.computeIfAbsent(leaf, CacheEntry::new).append(internalBuffer, offset, size);
                copied += size;
            }
        }
        buffer.position(length);
        return copied;
    }

    /** Empties the buffer for its next use. */
    public void reset() {
        buffer.clear();
        points = 0;
        writtenBytes = 0;
        name = "";
        sourceDone = false;
        bufferDone = false;
    }

    /** Writes the entry's points to the end of the leaf's own file (or to {@code out} if given) and drops them from memory. */
    public static void evict(PointSource source, OutputStream out, CacheEntry entry) throws IOException {
        if (out != null) {
            entry.writeTo(out);
        } else {
            try (OutputStream file = new BufferedOutputStream(new FileOutputStream(source.getFile(), true))) {
                entry.writeTo(file);
            }
        }
        entry.clear();
    }
}
