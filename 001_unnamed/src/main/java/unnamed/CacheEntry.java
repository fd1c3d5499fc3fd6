package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The points of an octree leaf held in memory until they are written to the cache file or to the leaf's own file. */
public class CacheEntry implements Comparable<CacheEntry> {

    private final PointSource source;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public CacheEntry(PointSource source) {
        this.source = source;
    }

    public PointSource getSource() {
        return source;
    }

    public synchronized void append(byte[] bytes, int offset, int length) {
        data.write(bytes, offset, length);
    }

    /** @return the bytes held */
    public synchronized int getLength() {
        return data.size();
    }

    public synchronized void writeTo(OutputStream out) throws IOException {
        data.writeTo(out);
    }

    /** Drops the bytes held, once written. */
    public synchronized void clear() {
        data.reset();
    }

    /** Smaller entries first. */
    @Override
    public int compareTo(CacheEntry other) {
        return Integer.compare(getLength(), other.getLength());
    }
}
