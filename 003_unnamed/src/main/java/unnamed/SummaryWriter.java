package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the summary of a scan's export: its name, file, image size and the format of the tiles. */
final class SummaryWriter {

    private SummaryWriter() {
    }

    static void write(Path file, ImageItem scan, ImageFormat format) throws IOException {
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
            out.println("name=" + scan.getName());
            out.println("file=" + scan.getPath());
            out.println("width=" + scan.getWidth());
            out.println("height=" + scan.getHeight());
            out.println("format=" + format.getName());
        }
    }
}
