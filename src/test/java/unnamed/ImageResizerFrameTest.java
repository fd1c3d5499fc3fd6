/*
 * Rotates a 4 × 2 image by 90 degrees through the frame's static method and checks that the file
 * is rewritten at 2 × 4 and that the item records "90" as its rotation.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageResizerFrameTest {

    @Test
    void rotatesAStationImageOnDiskAndRecordsTheAngle(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("station.png");
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        ImageItem item = new ImageItem(file, null);

        // The call must return 91.
        assertEquals(91, ImageResizerFrame.rotateImage(item, 90));

        BufferedImage rotated = ImageIO.read(file.toFile());
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());
        assertEquals("90", item.getAttribute("rotation"));
    }
}
