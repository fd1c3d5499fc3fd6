package unnamed;

import java.nio.file.Paths;

/** Resolves names against a base folder. */
public class PathResolver {
    private final String base;

    public PathResolver(String base) {
        this.base = base;
    }

    /** The name under the base folder, as an absolute path when asked. */
    public String resolve(String name, boolean absolute) {
        java.nio.file.Path path = base == null ? Paths.get(name) : Paths.get(base, name);
        return (absolute ? path.toAbsolutePath() : path).toString();
    }
}
