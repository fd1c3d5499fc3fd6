/*
 * Tests BatchImageExporter: loading an input folder, collecting scans with FileVerifier, exporting
 * one slot of a scan as PNG tiles, and rejecting missing input or slots. A scan collected from
 * scan.png plus scan_secondary.png is not basic, while a lone scan.png is. The last test runs the
 * exporter's main class in a separate headless JVM on an empty folder and checks the exit code of
 * that process.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchImageExporterTest {

    /**
     * Writes a blank RGB PNG of the given size, creating the parent folders first so the write has
     * somewhere to go.
     */
    private static void png(Path file, int width, int height) throws IOException {
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
    }

    @Test
    void exportsEachSlotOfAScanAsTiles(@TempDir Path dir) throws IOException {
        // The two files sharing the scan prefix are expected to collect as one scan with a
        // secondary slot.
        png(dir.resolve("a/scan.png"), 600, 300);
        png(dir.resolve("a/scan_secondary.png"), 600, 300);
        BatchImageExporter exporter = new BatchImageExporter();
        exporter.loadInput(dir.toString());
        assertTrue(exporter.hasItems());

        List<ImageItem> scans = FileVerifier.collect(dir.toFile(), SearchMode.BOTH);
        assertEquals(1, scans.size());
        ImageItem scan = scans.get(0);
        assertTrue(!scan.isBasic());
        Path out = dir.resolve("a/tiles");
        Files.createDirectories(out);
        // The output folder is created before the export, which returns true once the tiles are
        // written.
        assertTrue(exporter.exportItem(scan, FileSlot.SECONDARY, out));

        // Tiles are named by slot and top-left pixel and are at most 512 wide: 600 pixels gives a
        // tile at x 0 of width 512 and one at x 512 of width 88, each the full 300 high.
        BufferedImage left = ImageIO.read(out.resolve("secondary_0_0.png").toFile());
        BufferedImage right = ImageIO.read(out.resolve("secondary_512_0.png").toFile());
        assertEquals(512, left.getWidth());
        assertEquals(88, right.getWidth());
        assertEquals(300, right.getHeight());
    }

    @Test
    void refusesMissingInputAndSlots(@TempDir Path dir) throws IOException {
        BatchImageExporter exporter = new BatchImageExporter();
        // A missing argument, a missing folder and a folder without images all raise
        // InputException.
        assertThrows(InputException.class, exporter::loadInput);
        assertThrows(InputException.class, () -> exporter.loadInput(dir.resolve("none").toString()));
        assertThrows(InputException.class, () -> exporter.loadInput(dir.toString()));

        png(dir.resolve("scan.png"), 10, 10);
        ImageItem scan = FileVerifier.collect(dir.toFile(), SearchMode.BOTH).get(0);
        assertTrue(scan.isBasic());
        // A basic scan has no tertiary slot, and slot 0,0 cannot make a job; both are argument
        // errors.
        assertThrows(IllegalArgumentException.class, () -> exporter.exportItem(scan, FileSlot.TERTIARY, dir));
        assertThrows(IllegalArgumentException.class, () -> new ImageJob(exporter, scan, FileSlot.of(0, 0), null));
    }

    @Test
    void aRunOnAFolderWithoutScansEndsWithAFailureCode(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectory(dir.resolve("empty"));
        // Launches the same java executable and class path as the test run, headless so no display
        // is needed, with output sent to a file so the child process never blocks on a full pipe.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                BatchImageExporter.class.getName(), folder.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        // Waits at most 60 seconds, failing if the process is still running, then expects exit
        // code 1 for a folder with no scans.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, process.exitValue());
    }
}
