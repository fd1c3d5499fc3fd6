/*
 * Builds a size report for each of six index directories. collectSizes loads the index from the
 * directory and walks it depth first. It records every positive node size both in allSizes and in
 * the list for that node's depth. writeReport then prints summary statistics per depth and
 * overall, followed by Histogram rows of summed sizes and entry counts per bucket. collectSizes
 * must run before writeReport, because writeReport only reads the lists it fills.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class TreeSizeHistogram {
    private static final long ZERO = 0L;
    private Path directory;
    private static LongSummaryStatistics summarize(List<Long> sizes) {
        return longStream(sizes).summaryStatistics();
    }
    /**
     * Shared with Histogram.bucketize; the stream is parallel, so any per-element consumer must
     * tolerate concurrent calls.
     */
    static LongStream longStream(List<Long> sizes) {
        return sizes.parallelStream().mapToLong(Long::longValue);
    }
    /**
     * Index i holds the sizes of nodes at depth i; collectSizes adds one list per depth from 0 to
     * maxDepth.
     */
    private final List<List<Long>> sizesByDepth = new ArrayList<>();
    private final List<Long> allSizes = newAllSizesList();

    TreeSizeHistogram(Path directory) {
        // Rejects any path that is not an existing directory and names the path in the message.
        if (!directory.toFile().isDirectory()) {
            throw new IllegalArgumentException(strings[12] + directory);
        }
        this.directory = directory;
    }

    public static void main(String[] args) {
        // Each path is handled on its own: a failure is logged and the next path still runs.
        Stream.of(strings[1], strings[17], strings[10], strings[16], strings[11], strings[9]).map(Paths::get).forEach(path -> {
            try {
                // The report sits beside the directory and is named after it, with the strings[4]
                // suffix appended.
                Path reportPath = path.getParent().resolve(path.getFileName() + strings[4]);
                TreeSizeHistogram sizes = new TreeSizeHistogram(path);
                sizes.collectSizes();
                sizes.writeReport(reportPath);
            }
            catch (Exception ex) {
                AppLog.logger.error(strings[15]);
                AppLog.logger.error(AppLog.stackTrace(ex));
            }
        });
    }

    private void writeReport(Path path) {
        File file = path.toFile();
        Checks.check(file);
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            List<Long> allSizes = this.allSizes;
            LongSummaryStatistics allSizesStats = summarize(this.allSizes);
            // Building the histogram over the overall min and max keeps every per-depth size
            // inside its range, since each per-depth list holds a subset of allSizes.
            Histogram histogram = new Histogram(100, allSizesStats.getMax(), allSizesStats.getMin());

            writer.println(strings[6]);
            writer.println(allSizesStats);
            for (int i = 0; i < sizesByDepth.size(); i++) {
                List<Long> sizes = sizesByDepth.get(i);
                // One line per depth, giving the depth index and that depth's summary statistics.
                writer.println(MessageFormat.format(strings[2], i, summarize(sizes)));
            }

            writer.println();
            writer.println(strings[14]);
            // Sums section: the axis, then one row per depth, then a final row for all sizes.
            histogram.printAxis(writer);

            for (int i = 0; i < sizesByDepth.size(); i++) {
                histogram.printSums(writer, sizesByDepth.get(i), strings[7] + i);
            }
            writer.println();
            histogram.printSums(writer, allSizes, strings[13]);

            writer.println();
            // The counts section reuses the same axis and bucketing as the sums.
            writer.println(strings[3]);
            histogram.printAxis(writer);
            for (int i = 0; i < sizesByDepth.size(); i++) {
                histogram.printCounts(writer, sizesByDepth.get(i), strings[0] + i);
            }
            writer.println();
            histogram.printCounts(writer, allSizes, strings[8]);
        }
        catch (IOException ex) {
            // Write errors are logged and swallowed, so the caller sees no exception.
            AppLog.logger.error(strings[5]);
            AppLog.logger.error(AppLog.stackTrace(ex));
        }
    }
    private void collectSizes() {
        SampleIndex tree = new IndexLoader<>(SampleIndex.class, directory).load();

        // One list per depth 0..maxDepth, so visitNode can index directly by getDepth as long as
        // depths stay within that range.
        sizesByDepth.addAll(IntStream.range(0, tree.getMaxDepth() + 1)
                .mapToObj(this::newSizeList)
                .collect(Collectors.toList()));

        // visitNode is called for each node the traversal reaches and collects its size.
        tree.getTraverser().traverse(TraversalOrder.DEPTH_FIRST, this::visitNode, new TraversalFilter(), false);
    }

    /**
     * depth is unused; each call returns a new synchronized list, so each add is made under that
     * list's lock.
     */
    private List<Long> newSizeList(int depth) {
        return Collections.synchronizedList(new ArrayList<>());
    }

    private List<Long> newAllSizesList() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    private boolean visitNode(PointKey node) {
        PointKey branch = node;
        long size = branch.getNodeSize();
        // Nodes of size zero are left out of every list, so they affect neither the statistics nor
        // the histogram range.
        if (size > ZERO) {
            allSizes.add(size);
            sizesByDepth.get(branch.getDepth()).add(size);
        }
        return true;
    }

    /**
     * Table of 18 entries used as input paths, the report suffix, section titles, row labels,
     * format patterns and error messages.
     */
    private static final String[] strings;
    // decodes the packed string table, two segments with their own keys
    static {
        String[] decoded = new String[18];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 6;
        int pos = -1;
        int key = 27;
        boolean lastSegment = false;
        while (true) {
            pos++;
            if (packed.isEmpty()) break;
            String chunk = packed.substring(pos, pos + chunkLength);
            char[] c = chunk.toCharArray();
            int i = 0;
            do {
                c[i] = (char) (c[i] ^ (key ^ (i % 7 == 0 ? 32 : i % 7 == 1 ? 16 : i % 7 == 2 ? 33 : i % 7 == 3 ? 98 : i % 7 == 4 ? 97 : i % 7 == 5 ? 70 : 35)));
                i++;
            } while (i < c.length);
            decoded[index++] = new String(c).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 63;
            pos = -1;
            key = 114;
            lastSegment = true;
        }
        strings = decoded;
    }
}
