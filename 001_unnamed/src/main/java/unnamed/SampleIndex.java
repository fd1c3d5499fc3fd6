package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * The sample index of a project's points, kept in a folder: the file {@value #INDEX_FILE} holds the settings
 * ({@link IndexLoader#config}) and, as "key.NAME=COUNT", each key and its number of samples; each key's samples
 * stand in NAME{@value PointKey#SAMPLE_SUFFIX}. A key's name is its place in the tree of keys: "r" the root, each
 * further character a child ("r0", "r07", ...). {@link IndexLoader} reads it.
 */
public class SampleIndex {

    public static final String INDEX_FILE = "index.properties";

    static final String KEY_PREFIX = "key.";

    private final List<PointKey> keys = new ArrayList<>();

    private final Scene2 scene = new Scene2();

    SampleIndex(Path directory, Properties index) {
        index.stringPropertyNames().stream().filter(name -> name.startsWith(KEY_PREFIX)).sorted()
                .forEach(name -> keys.add(new PointKey(directory, name.substring(KEY_PREFIX.length()),
                        Long.parseLong(index.getProperty(name).trim()))));
    }

    /** @return the named properties of the model the index belongs to */
    public Scene2 getScene() {
        return scene;
    }

    /** @return whether the path is the folder of a sample index */
    public static boolean isIndex(Path path) {
        return path != null && Files.isRegularFile(path.resolve(INDEX_FILE));
    }

    /** @return the store of the keys: the index itself */
    public SampleIndex keyStore() {
        return this;
    }

    /** @return the number of keys */
    public long size() {
        return keys.size();
    }

    public long keyCount() {
        return keys.size();
    }

    /** @return the number of samples of all keys */
    public long recordCount() {
        return keys.stream().mapToLong(PointKey::getCount).sum();
    }

    /**
     * @return the sample tree: a root tile (key 0, level 0) with a tile a key (its number, level 1) holding the
     *         key's samples as points (flags: the sample's kind, id: the key's number)
     * @throws UncheckedIOException when a key's samples can't be read
     */
    public Collection2 getRoot() {
        Collection2 root = new Collection2(0, 0);
        for (int k = 0; k < keys.size(); k++) {
            PointKey key = keys.get(k);
            Collection2 tile = new Collection2(k + 1, 1);
            try {
                key.open();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            int id = k + 1;
            int[] index = {0};
            try {
                key.samples(1, false).forEach(s -> tile.add(new Entry(s.getX(), s.getY(), s.getZ(), 0, s.getKind(), index[0]++, id)));
            } finally {
                key.close(true);
            }
            root.addChild(tile);
        }
        return root;
    }

    /** @return the depth of the deepest key */
    public int getMaxDepth() {
        return keys.stream().mapToInt(PointKey::getDepth).max().orElse(0);
    }

    /** @return the traverser of the tree of keys: the index itself */
    public SampleIndex getTraverser() {
        return this;
    }

    /**
     * Offers the keys that the filter accepts to the visitor, depth first (each key before the keys below it) or
     * breadth first (depth by depth), until it answers false; in parallel, every accepted key is offered.
     */
    public void traverse(TraversalOrder order, Predicate<PointKey> visitor, TraversalFilter filter, boolean parallel) {
        List<PointKey> ordered = new ArrayList<>(keys);
        if (order == TraversalOrder.BREADTH_FIRST)
            ordered.sort(Comparator.comparingInt(PointKey::getDepth).thenComparing(PointKey::getName));
        if (parallel) {
            ordered.parallelStream().filter(filter::accepts).forEach(visitor::test);
            return;
        }
        for (PointKey key : ordered) {
            if (filter.accepts(key) && !visitor.test(key))
                return;
        }
    }

    /** Offers each key in name order to the visitor until it answers false. */
    public void forEachKey(Predicate<PointKey> visitor) {
        for (PointKey key : keys) {
            if (!visitor.test(key))
                return;
        }
    }
}
