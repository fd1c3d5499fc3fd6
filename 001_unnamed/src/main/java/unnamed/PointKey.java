package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * A key (tile) of a {@link SampleIndex}: its name, its number of samples, and the file of its samples
 * (one line "x y z kind" each), read on {@link #open()} and dropped on {@link #close(boolean)}.
 */
public class PointKey {

    /** The suffix of the file that holds a key's samples. */
    public static final String SAMPLE_SUFFIX = ".samples";

    private final Path file;
    private final String name;
    private final long count;
    private List<SamplePoint> samples;

    PointKey(Path directory, String name, long count) {
        this.file = directory.resolve(name + SAMPLE_SUFFIX);
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    /** @return the depth of the key in the tree of keys: 0 for the root "r" */
    public int getDepth() {
        return name.length() - 1;
    }

    /** @return the number of samples of the key, as the index records it */
    public long getCount() {
        return count;
    }

    public long getNodeSize() {
        return count;
    }

    /** Reads the samples of the key. */
    public synchronized void open() throws IOException {
        if (samples != null)
            return;
        try (Stream<String> lines = Files.lines(file)) {
            samples = lines.filter(line -> !line.isBlank()).map(PointKey::parse).collect(Collectors.toList());
        }
    }

    private static SamplePoint parse(String line) {
        String[] v = line.trim().split("\\s+");
        return new SamplePoint(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Integer.parseInt(v[3]));
    }

    /**
     * @param step     every step-th sample is given
     * @param parallel whether the stream is parallel
     * @return the samples of the opened key
     */
    public Stream<SamplePoint> samples(int step, boolean parallel) {
        if (samples == null)
            throw new UncheckedIOException(new IOException(file + " is not open"));
        IntStream indices = IntStream.range(0, (samples.size() + step - 1) / step).map(i -> i * step);
        Stream<SamplePoint> stream = indices.mapToObj(samples::get);
        return parallel ? stream.parallel() : stream;
    }

    /** Ends the reading of every key of the map, keys and values, and empties it. */
    public static void releaseAll(Map<PointKey, PointKey> keys) {
        keys.forEach((key, linked) -> {
            key.close(true);
            if (linked != null)
                linked.close(true);
        });
        keys.clear();
    }

    /** Ends the reading; the samples read are dropped when release is true. */
    public synchronized void close(boolean release) {
        if (release)
            samples = null;
    }
}
