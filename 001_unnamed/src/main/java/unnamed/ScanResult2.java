package unnamed;

import java.nio.file.Path;
import java.util.List;

/** The scan files found for a point cache, the root of the disk they lie on, and their points. */
public class ScanResult2 {

    public final List<ScanSource> sources;
    public final Path root;
    public final long totalPoints;

    public ScanResult2(List<ScanSource> sources, Path root) {
        this.sources = sources;
        this.root = root;
        this.totalPoints = sources == null ? 0 : sources.stream().mapToLong(ScanSource::getPointCount).sum();
    }
}
