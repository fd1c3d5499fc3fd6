package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/** Reads an index of the given type (a {@link SampleIndex}) from its folder, and its settings into {@link #config}. */
public class IndexLoader<T> {

    /** The settings of an index. */
    public static class Config {
        /** The kind above which samples count as dense; a loaded index needs it above 0. */
        public short threshold;
    }

    public final Config config = new Config();

    /** The {@link #writeMode} in which the entry table is held in {@link #entryTable} and the points written by {@link #entryWriter}. */
    public static final int BUFFERED_MODE = 1;

    /** The settings of the point cache the loader writes. */
    public CacheSettings settings;
    public HitResult rootBounds;
    public int writeMode;
    public int headerEntries;
    /** The entry table of the cache file: a leaf's id, offset and length each. */
    public ByteArrayOutputStream entryTable;
    /** The bytes of points the entries point to. */
    public long dataLength;
    /** Writes the points of the entries, in their order; returns their bytes. */
    public LongSupplier entryWriter;
    private long timestamp;
    private long beginTime;
    private long endTime;

    private final Class<T> type;
    private final Path directory;

    /** Where the index is written. */
    public static class Output {
        public Path directory;
    }

    public final Output output = new Output();
    /** The milliseconds the cache took to build. */
    public long timing;

    public IndexLoader(Class<T> type, Path directory) {
        this.type = type;
        this.directory = directory;
        output.directory = directory;
    }

    public IndexLoader(Class<T> type, Path directory, CacheSettings settings) {
        this(type, directory);
        this.settings = settings;
        if (directory == null)
            output.directory = settings.storagePath;
    }

    /** Reads the scan files of the settings' source list. */
    public void setSources(java.util.List<ScanSource> sources) {
        settings.sourceList = sources;
    }

    /** Keeps the cache's summary in the folder {@code target}, which then is its output. */
    public void save(Path target, boolean keepOutput) {
        if (!keepOutput)
            output.directory = target;
        settings.storagePath = target;
        save();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Starts the writing of a point cache: makes its folder. */
    public void begin() {
        beginTime = System.currentTimeMillis();
        PathUtil.createDirectories(settings.storagePath);
    }

    public void end() {
        endTime = System.currentTimeMillis();
    }

    /** @return the file that describes the cache's octree */
    public File getOctreeFile() {
        return settings.storagePath.resolve("octree.txt").toFile();
    }

    /** Readies the cache file's header: no entries unless the entry table is buffered. */
    public void prepare() {
        if (writeMode != BUFFERED_MODE || entryTable == null) {
            headerEntries = 0;
            entryTable = new ByteArrayOutputStream();
        }
    }

    /**
     * Writes the cache file: the number of entries, the bytes of points, the entry table, then the points.
     * @return the bytes written
     */
    public long write(DataOutputStream out, Consumer<Float> progress) throws IOException {
        out.writeInt(headerEntries);
        out.writeLong(dataLength);
        entryTable.writeTo(out);
        progress.accept(0f);
        long points = entryWriter == null ? 0 : entryWriter.getAsLong();
        out.flush();
        progress.accept(1f);
        return Integer.BYTES + Long.BYTES + entryTable.size() + points;
    }

    /** Keeps the cache's summary in its folder: {@code cache.properties}. */
    public void save() {
        Properties summary = new Properties();
        summary.setProperty("timestamp", Long.toString(timestamp));
        summary.setProperty("duration", Long.toString(endTime - beginTime));
        summary.setProperty("entries", Integer.toString(headerEntries));
        summary.setProperty("dataLength", Long.toString(dataLength));
        if (rootBounds != null)
            summary.setProperty("bounds", rootBounds.toString());
        try (java.io.Writer out = Files.newBufferedWriter(settings.storagePath.resolve("cache.properties"))) {
            summary.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the index, or null when the folder holds none
     * @throws UncheckedIOException when its files can't be read
     */
    /**
     * Prints the index's file, a "name = value" line an entry in name order, each indented by {@code indent} spaces.
     * @return false when the folder holds no index
     */
    public boolean printTo(PrintWriter out, int indent) {
        if (!SampleIndex.isIndex(directory))
            return false;
        Properties index = new Properties();
        try (Reader in = Files.newBufferedReader(directory.resolve(SampleIndex.INDEX_FILE))) {
            index.load(in);
        } catch (IOException e) {
            return false;
        }
        index.stringPropertyNames().stream().sorted()
                .forEach(name -> out.println(" ".repeat(indent) + name + " = " + index.getProperty(name)));
        out.flush();
        return true;
    }

    public T load() {
        if (!SampleIndex.isIndex(directory))
            return null;
        Properties index = new Properties();
        try (Reader in = Files.newBufferedReader(directory.resolve(SampleIndex.INDEX_FILE))) {
            index.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config.threshold = Short.parseShort(index.getProperty("threshold", "0").trim());
        return type.cast(new SampleIndex(directory, index));
    }
}
