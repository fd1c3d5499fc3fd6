package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The scan files of a point cache, numbered in the order they were added; the cache keeps them in its folder in
 * {@link PathUtil#NAMES_FILE}, one a line.
 */
public class PathTable {

    private final boolean readOnly;
    private final List<String> paths = new ArrayList<>();

    /** @param readOnly whether {@link #load} only reads the folder's table, else it writes the merged table back */
    public PathTable(CacheSettings settings, boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Adds the path unless it stands in the table. */
    public synchronized void add(String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
    }

    /** @return the number of the path; -1 if it isn't in the table */
    public synchronized int indexOf(String path) {
        return paths.indexOf(path);
    }

    public synchronized int size() {
        return paths.size();
    }

    /** Adds the paths of the table kept in {@code folder} (none there: none) and, unless read-only, keeps the whole table there. */
    public synchronized void load(Path folder) throws IOException {
        Path file = folder.resolve(PathUtil.NAMES_FILE);
        if (Files.isRegularFile(file)) {
            Files.readAllLines(file).stream().filter(line -> !line.isBlank()).forEach(this::add);
        }
        if (!readOnly) {
            Files.createDirectories(folder);
            Files.write(file, paths);
        }
    }
}
