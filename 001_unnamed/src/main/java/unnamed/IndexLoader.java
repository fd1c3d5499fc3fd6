package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** Reads an index of the given type (a {@link SampleIndex}) from its folder, and its settings into {@link #config}. */
public class IndexLoader<T> {

    /** The settings of an index. */
    public static class Config {
        /** The kind above which samples count as dense; a loaded index needs it above 0. */
        public short threshold;
    }

    public final Config config = new Config();

    private final Class<T> type;
    private final Path directory;

    public IndexLoader(Class<T> type, Path directory) {
        this.type = type;
        this.directory = directory;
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
