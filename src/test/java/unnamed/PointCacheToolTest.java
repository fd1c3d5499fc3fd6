/*
 * Runs PointCacheBuilder on sources handed to an IndexLoader instead of a list file, reusing
 * executeUpToItsSummary from the builder's test. A .pts file with two points and a .xyz file with
 * one must give three points across the octree's nodes, and both files must be reported finished.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The point-cache tool's run (MainFrame2.startProcessing): the scans it found go to the builder through its loader. */
class PointCacheToolTest {

    @TempDir
    Path dir;

    @Test
    void theScansHandedToTheLoaderAreBuiltIntoTheCache() throws Exception {
        File a = Files.writeString(dir.resolve("a.pts"), "0 0 0\n1 1 1\n").toFile();
        File b = Files.writeString(dir.resolve("b.xyz"), "0.5 0.2 0.1\n").toFile();
        CacheSettings settings = CacheSettings.createDefault();
        settings.storagePath = dir.resolve("cache");
        // The source path is the folder itself, since the scans are given to the loader directly.
        settings.sourcePath = dir;
        settings.indexType = IndexType.LOCATORS;
        IndexLoader<OctreeIndex> loader = new IndexLoader<>(OctreeIndex.class, null, settings);
        // The two scans get indexes 0 and 1 in the order they are listed.
        loader.setSources(List.of(new ScanSource(a, 0), new ScanSource(b, 1)));
        PointCacheBuilder builder = new PointCacheBuilder(loader);
        ScanListener listener = new ScanListener();
        List<String> lines = new ArrayList<>();
        PointCacheBuilderTest.executeUpToItsSummary(builder, listener, lines::add);
        // This adds up each node's source size, the same way leafPoints does in the builder's
        // test.
        long[] points = { 0 };
        builder.getOctree().getRoot().traverse(SortMode.DEFAULT, node -> {
            points[0] += ((PointSource) node).getSourceSize();
            return true;
        });
        assertEquals(3, points[0]);
        // Sorting first keeps the check independent of the order in which the files finish.
        assertEquals(List.of("a.pts", "b.xyz"), listener.getFinished().stream().sorted().toList());
    }
}
