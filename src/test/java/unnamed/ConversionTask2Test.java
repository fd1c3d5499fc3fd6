/*
 * Exercises image conversion in two ways. The first runs ConversionTask2 on the converter window's
 * folder field when the folder holds no images. The second drives ConversionCandidate directly
 * over a walked folder tree. In the first case a background timer closes any dialog the task
 * shows, so run() can return. In the second, a PNG in a subfolder becomes a JPG of the same width
 * beside it, and the PNG stays.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Converting the images of a folder from the converter window. */
class ConversionTask2Test {

    @Test
    void folderWithoutImagesConvertsNothing(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("notes.txt"), "x");
        ConverterGui panel = new ConverterGui(null);
        panel.directoryField.setText(dir.toString());
        // This daemon timer checks every 100 ms, starting after 100 ms. It disposes each showing
        // JDialog on the event thread, so run() is not held up by a dialog the task opens.
        Timer closer = new Timer(true);
        closer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isShowing())
                        EventQueue.invokeLater(window::dispose);
            }
        }, 100, 100);
        new ConversionTask2(panel, null).run();
        closer.cancel();
        // With no image in the folder, progress stays at 0 and the folder still holds only
        // notes.txt.
        assertEquals(0, panel.progressBar.getValue());
        assertArrayEquals(new String[] {"notes.txt"}, dir.toFile().list());
    }

    @Test
    void imagesOfSubFoldersTurnIntoTheOtherFormat(@TempDir Path dir) throws Exception {
        File png = dir.resolve("a/scan.png").toFile();
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.writeString(dir.resolve("notes.txt"), "x");
        // Every file of the tree becomes a candidate, notes.txt included. check() then sets
        // convertible, and only scan.png keeps it true.
        List<ConversionCandidate> targets = CollectionUtils.map(FileWalker.walk(dir.toFile()), ConversionCandidate::new, true);
        targets.forEach(ConversionCandidate::check);
        targets.removeIf(target -> !target.convertible);
        assertEquals(1, targets.size());
        targets.get(0).convert();
        BufferedImage jpg = ImageIO.read(dir.resolve("a/scan.jpg").toFile());
        assertNotNull(jpg);
        assertEquals(4, jpg.getWidth());
        assertTrue(png.exists());
        // A candidate for a file that does not exist fails its check.
        ConversionCandidate missing = new ConversionCandidate(dir.resolve("missing.png").toFile());
        missing.check();
        assertFalse(missing.convertible);
    }
}
