package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Writes the image of a scan into a folder, as a PNG file named like the image.
 */
class ImageWriter {

    private ImageWriter() {
    }

    static boolean write(ScanFile scan, BufferedImage image, Path folder, String name) {
        try {
            return ImageIO.write(image, "png", folder.resolve(name + ".png").toFile());
        } catch (IOException e) {
            AppLog.logger.error(AppLog.stackTrace(e));
            return false;
        }
    }
}
