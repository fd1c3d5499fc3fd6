package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Loads the program's icons and images from a file or a resource (see {@link ResourceLocator}), scaled to the
 * size asked for. A missing or unreadable image gives null.
 */
public final class IconLoader {

    private IconLoader() {
    }

    /** The image at {@code path}, a file or a resource, or null. */
    public static BufferedImage loadImage(String path) {
        return read(ResourceLocator.resolveUrl(path));
    }

    private static BufferedImage read(URL url) {
        if (url == null) {
            return null;
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return null;
        }
    }

    /** The icon at {@code url} scaled to {@code size} pixels square, or null. */
    public static ImageIcon loadIcon(URL url, int size) {
        BufferedImage image = read(url);
        return image == null ? null : new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    public static ImageIcon loadIcon(String path, int size) {
        return loadIcon(ResourceLocator.resolveUrl(path), size);
    }

    /** The icon {@code name} of the directory {@code dir} scaled to {@code size} pixels square, or null. */
    public static ImageIcon load(String dir, String name, int size) {
        return loadIcon(ResourceLocator.getUrlForPaths(dir, name), size);
    }

    public static ImageIcon loadIcon(String dir, String name, int size) {
        return load(dir, name, size);
    }

    public static ImageIcon getIcon(String dir, String name, int size) {
        return load(dir, name, size);
    }

    /** The icon at {@code path} in its own size, or null. */
    public static ImageIcon load(String path) {
        BufferedImage image = loadImage(path);
        return image == null ? null : new ImageIcon(image);
    }
}
