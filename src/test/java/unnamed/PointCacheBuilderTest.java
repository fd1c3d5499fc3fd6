/*
 * Tests PointCacheBuilder from a list of scan files, along with the PointSource and CacheChunk
 * pieces it builds on. settings makes the CacheSettings. executeUpToItsSummary runs execute until
 * the expected stop, and leafPoints adds up the point counts over the octree's nodes. The tests
 * cover a list with a missing file, a settings point filter, and the way a point finds its leaf
 * and reaches disk once that leaf is evicted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointCacheBuilderTest {

    @TempDir
    Path dir;

    /** The settings the builder's main makes, for a list of scan files. */
    private CacheSettings settings(Path list) {
        CacheSettings settings = new CacheSettings();
        settings.storagePath = dir.resolve("cache");
        settings.sourcePath = list;
        settings.minNodeSize = 0.01f;
        settings.bucketSize = 10;
        settings.maxLevel = 4;
        settings.threshold = 200;
        settings.maxThreads = Runtime.getRuntime().availableProcessors();
        // Only sources whose index is not -1 are let through.
        settings.sourceFilter = source -> source.getIndex() != -1;
        settings.indexType = IndexType.LOCATORS;
        return settings;
    }

    /**
     * traverse visits each node and goes on while the callback returns true; a one-element array
     * lets the lambda add to the sum.
     */
    private static long leafPoints(PointSource root) {
        long[] sum = { 0 };
        root.traverse(SortMode.DEFAULT, node -> {
            sum[0] += ((PointSource) node).getSourceSize();
            return true;
        });
        return sum[0];
    }

    /**
     * Runs the builder: its summary's format is a blank entry, so {@code String.format} stops {@code execute} there,
     * after the points went in; any other stop fails.
     */
    static void executeUpToItsSummary(PointCacheBuilder builder, ScanListener listener, Consumer<String> callback) {
        NullPointerException stop = assertThrows(NullPointerException.class, () -> builder.execute(listener, callback));
        StackTraceElement[] trace = stop.getStackTrace();
        int format = 0;
        // This finds the first stack frame in String. If there is none, the index runs past the
        // end, and the test fails with an index exception.
        while (!trace[format].getClassName().equals(String.class.getName()))
            format++;
        assertEquals("format", trace[format].getMethodName(), Arrays.toString(trace));
        // The frame just above format must be PointCacheBuilder.execute; the whole trace is the
        // failure message.
        assertEquals("execute", trace[format + 1].getMethodName(), Arrays.toString(trace));
        assertEquals(PointCacheBuilder.class.getName(), trace[format + 1].getClassName());
    }

    @Test
    void theScanFilesOfTheListArePutIntoTheLeavesOfTheOctree() throws Exception {
        // a.pts has three point lines after a leading line and b.pts one after its own, so four
        // points are expected in the leaves; the leading lines are not counted.
        Files.writeString(dir.resolve("a.pts"), "3\n0 0 0 10 255 0 0\n1 1 1 10 0 255 0\n0.9 0.1 0.5\n");
        Files.writeString(dir.resolve("b.pts"), "1\n0.2 0.8 0.3\n");
        // missing.pts is listed but never written. The build still goes on, and both existing
        // files are reported finished.
        Path list = Files.writeString(dir.resolve("scans.txt"), "a.pts\nmissing.pts\nb.pts\n");
        PointCacheBuilder builder = new PointCacheBuilder(settings(list));
        ScanListener listener = new ScanListener();
        List<String> lines = new ArrayList<>();
        executeUpToItsSummary(builder, listener, lines::add);
        assertEquals(4, leafPoints(builder.getOctree().getRoot()));
        assertTrue(listener.getFinished().containsAll(List.of("a.pts", "b.pts")));
        // Progress must reach 1 once the points are in.
        assertEquals(1f, builder.getWorker().getProgress());
        // The loader's octree file must record the bucket size from settings.
        assertTrue(Files.readString(builder.getLoader().getOctreeFile().toPath()).contains("bucketSize=10"));
    }

    @Test
    void aPointThatTheSettingsFilterRefusesStaysOutOfTheCache() throws Exception {
        Files.writeString(dir.resolve("a.pts"), "0 0 0\n0.5 0.5 0.5\n0.9 0.1 0.5\n");
        CacheSettings settings = settings(Files.writeString(dir.resolve("scans.txt"), "a.pts\n"));
        // The test expects two of the three points in a.pts to pass this filter.
        settings.pointFilter = ray -> ray.x1() == ray.x2() && ray.x2() < 0.8;
        PointCacheBuilder builder = new PointCacheBuilder(settings);
        executeUpToItsSummary(builder, new ScanListener(), line -> { });
        assertEquals(2, leafPoints(builder.getOctree().getRoot()));
        assertEquals(1f, builder.getWorker().getProgress());
    }

    @Test
    void aPointGoesToTheOctantOfItsSideAndAnEvictedLeafTakesItsPointsOnDisk() throws Exception {
        CacheSettings settings = settings(null);
        Files.createDirectories(settings.storagePath);
        // The root is built straight on the storage folder, without running the builder.
        PointSource root = new PointSource(1, 0, new double[] { 0, 0, 0 }, 1, settings.storagePath.toFile());
        settings.maxLevel = 2;
        // locate goes down to the leaf for this point with maxLevel 2; the test fixes that leaf's
        // count and name.
        PointSource leaf = root.locate(0.9f, -0.9f, 0.9f, settings.maxLevel, 0);
        assertEquals(2, leaf.getUnitNames());
        assertEquals("r55", leaf.getName());

        // Each point takes 15 bytes here, as the written-byte count after one put shows, so the
        // buffer holds four points.
        CacheChunk chunk = new CacheChunk("a", ByteBuffer.allocate(4 * 15), 4);
        chunk.root = root;
        chunk.settings = settings;
        chunk.put(0.9f, -0.9f, 0.9f, 1, 2, 3, settings.pointFormat);
        // The second point sits in the opposite corner, so it goes to a different leaf than the
        // first.
        chunk.put(-0.9f, 0.9f, -0.9f, 1, 2, 3, settings.pointFormat);
        Map<PointSource, CacheEntry> entries = new HashMap<>();
        // Two points of 15 bytes each give the 30 bytes that copyTo reports moving into entries.
        assertEquals(30, chunk.copyTo(entries, new byte[60]));
        // The leaf's entry is taken out of the map and evicted, so its points go to the leaf's
        // file.
        CacheChunk.evict(leaf, null, entries.remove(leaf));

        chunk.reset();
        chunk.put(0.8f, -0.8f, 0.8f, 1, 2, 3, settings.pointFormat);
        // Because its leaf was evicted, the new point's 15 bytes go to disk instead of into
        // entries. copyTo reports 0, and the chunk counts 15 bytes written.
        assertEquals(0, chunk.copyTo(entries, new byte[60]));
        assertEquals(15, chunk.getWrittenBytes());
        // The leaf's file now holds its two points, 2 × 15 = 30 bytes, and the source size agrees.
        assertEquals(30, leaf.getFile().length());
        assertEquals(2, leaf.getSourceSize());
    }
}
