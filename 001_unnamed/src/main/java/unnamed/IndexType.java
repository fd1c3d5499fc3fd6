package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jogamp.java3d.BoundingBox;
import org.jogamp.vecmath.Point3d;

/** Where the scan files of a point cache come from, read from the settings' source path. */
public enum IndexType {
    /** None. */
    UNDEFINED,
    /** The source path is one scan file. */
    PTS,
    /** The settings' source list when one is set, else the source path is a list of scan files, one a line, relative to the list's folder. */
    LOCATORS,
    /** The settings' source list. */
    E57,
    /** The source path is a folder: its files. */
    MULTI_SOURCE;

    /** @return the scan files, those the settings' source filter keeps (numbered in the builder's path table) */
    public List<ScanSource> collectSources(PointCacheBuilder builder, CacheSettings settings) {
        List<ScanSource> sources = new ArrayList<>();
        Path source = settings.sourcePath;
        try {
            switch (this) {
                case PTS:
                    sources.add(new ScanSource(source.toFile(), builder.lookupPath(source.toString())));
                    break;
                case LOCATORS:
                    if (settings.sourceList != null) {
                        for (ScanSource scan : settings.sourceList) {
                            sources.add(new ScanSource(scan.getSourceFile(), builder.lookupPath(scan.getSourceFile().toString())));
                        }
                        break;
                    }
                    for (String line : Files.readAllLines(source)) {
                        if (!line.isBlank()) {
                            File file = source.resolveSibling(line.trim()).toFile();
                            sources.add(new ScanSource(file, file.isFile() ? builder.lookupPath(file.toString()) : -1));
                        }
                    }
                    break;
                case MULTI_SOURCE:
                    try (Stream<Path> files = Files.list(source)) {
                        for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                            sources.add(new ScanSource(file.toFile(), builder.lookupPath(file.toString())));
                        }
                    }
                    break;
                case E57:
                    sources.addAll(settings.sourceList);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (settings.sourceFilter != null) {
            sources.removeIf(s -> !settings.sourceFilter.test(s));
        }
        return sources;
    }

    /** @return the box around the points of the files */
    public BoundingBox computeBounds(List<ScanSource> sources, CacheSettings settings) {
        double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        for (ScanSource source : sources) {
            try {
                source.read((x, y, z, r, g, b) -> {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.min(box[2], z);
                    box[3] = Math.max(box[3], x);
                    box[4] = Math.max(box[4], y);
                    box[5] = Math.max(box[5], z);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new BoundingBox(new Point3d(box[0], box[1], box[2]), new Point3d(box[3], box[4], box[5]));
    }
}
