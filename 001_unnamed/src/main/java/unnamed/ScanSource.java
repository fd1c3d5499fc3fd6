package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * A scan file whose points go into a point cache: a text file of points, one a line, {@code x y z} then maybe an
 * intensity and then maybe {@code r g b} (0-255); the lines of fewer than three numbers (a count, a header) are skipped.
 */
public class ScanSource {

    /** Takes the points of a scan, one a call. */
    public interface PointVisitor {
        void accept(float x, float y, float z, int r, int g, int b);
    }

    private final File sourceFile;
    private final int index;
    private long pointCount = -1;

    /** @param index the file's number in the cache's path table; -1 for a file that is missing */
    public ScanSource(File sourceFile, int index) {
        this.sourceFile = sourceFile;
        this.index = index;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public int getIndex() {
        return index;
    }

    /** @return the number of points of the file, counted once */
    public synchronized long getPointCount() {
        if (pointCount < 0) {
            long[] count = { 0 };
            try {
                read((x, y, z, r, g, b) -> count[0]++);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            pointCount = count[0];
        }
        return pointCount;
    }

    /** Reads the points of the file in their order; a point without colour is white. */
    public void read(PointVisitor visitor) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(sourceFile.toPath())) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] values = line.trim().split("[\\s,;]+");
                if (values.length < 3) {
                    continue;
                }
                try {
                    float x = Float.parseFloat(values[0]);
                    float y = Float.parseFloat(values[1]);
                    float z = Float.parseFloat(values[2]);
                    int n = values.length;
                    if (n >= 6) {
                        visitor.accept(x, y, z, Integer.parseInt(values[n - 3]), Integer.parseInt(values[n - 2]), Integer.parseInt(values[n - 1]));
                    } else {
                        visitor.accept(x, y, z, 255, 255, 255);
                    }
                } catch (NumberFormatException e) {
                    // not a point: a header line
                }
            }
        }
    }

    @Override
    public String toString() {
        return sourceFile.getName();
    }
}
