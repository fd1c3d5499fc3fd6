package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reading, writing and reshaping images (ImageIO and Java 2D). The write methods answer false when the
 * image could not be written.
 */
public final class ImageUtils {

    /** @return the 0-255 value of the channel in the packed 0xRRGGBB colour */
    public static int channelValue(int rgb, ColorChannel channel) {
        return (rgb >> channel.shift) & 0xFF;
    }

    private ImageUtils() {
    }

    /** Makes ImageIO find the image formats of the libraries on the class path, and loads OpenCV's native library. */
    public static void prepare() {
        ImageIO.scanForPlugins();
        nu.pattern.OpenCV.loadLocally();
    }

    /** Lets ImageIO read and write through a cache on disk, or not. */
    public static void setEnabled(boolean enabled) {
        ImageIO.setUseCache(enabled);
    }

    public static void ensureLoaded() {
        prepare();
    }

    /** A file path, or else a resource name, as a URL; null when neither exists. */
    public static URL locate(String name) {
        File file = new File(name);
        try {
            return file.exists() ? file.toURI().toURL() : ImageUtils.class.getClassLoader().getResource(name);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The image at {@code url}, or null when there is none or it can't be read. */
    public static BufferedImage read(URL url) {
        try {
            return url == null ? null : ImageIO.read(url);
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return null;
        }
    }

    public static BufferedImage loadImage(URL url) {
        return read(url);
    }

    public static BufferedImage readImage(Path path) {
        return read(locate(path.toString()));
    }

    /** The image resource {@code name} beside {@code owner}, for a window icon; null when missing. */
    public static Image loadImage(Class<?> owner, String name) {
        return name == null ? null : read(owner.getResource(name));
    }

    public static Image loadIcon(Class<?> owner, String name) {
        return loadImage(owner, name);
    }

    /** The width and height of the image in {@code file}, read from its header; null when unreadable. */
    public static Dimension readDimensions(File file) {
        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = input == null ? null : ImageIO.getImageReaders(input);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
            return null;
        }
    }

    public static Dimension readSize(File file) {
        return readDimensions(file);
    }

    public static Dimension getImageSize(String path) {
        return readDimensions(new File(path));
    }

    /** Writes {@code image} to {@code file}; JPG drops the alpha channel. */
    public static boolean write(RenderedImage image, File file, ImageFormat format) {
        RenderedImage written = image;
        if (format == ImageFormat.JPG && image.getColorModel().hasAlpha()) {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawRenderedImage(image, new AffineTransform());
            g.dispose();
            written = rgb;
        }
        try {
            return ImageIO.write(written, format.getName(), file);
        } catch (IOException e) {
            AppLog.logger.error(AppLog.stackTrace(e));
            return false;
        }
    }

    public static boolean write(RenderedImage image, Path path, ImageFormat format) {
        return write(image, path.toFile(), format);
    }

    public static boolean write(RenderedImage image, String path, ImageFormat format) {
        return write(image, new File(path), format);
    }

    public static boolean writeFile(RenderedImage image, File file, ImageFormat format) {
        return write(image, file, format);
    }

    public static boolean writeImage(RenderedImage image, Path path, ImageFormat format) {
        return write(image, path, format);
    }

    public static boolean save(RenderedImage image, File file, ImageFormat format) {
        return write(image, file, format);
    }

    /** Writes {@code image} as {@code name}.png into the temporary directory, to look at while debugging. */
    public static boolean saveDebugImage(RenderedImage image, String name) {
        return write(image, Paths.get(System.getProperty("java.io.tmpdir"), name + ImageFormat.PNG.getExtension()), ImageFormat.PNG);
    }

    /** @return a preview of the image: a copy in a type the screen draws fast */
    public static BufferedImage convert(BufferedImage image) {
        return copyImage(image, true, BufferedImage.TYPE_INT_RGB);
    }

    /** Writes the image of {@code source} into {@code target} in the format of the target's extension. */
    public static void convert(File source, File target) throws IOException {
        BufferedImage image = ImageIO.read(source);
        if (image == null || !write(image, target, ImageFormat.fromFile(target))) {
            throw new IOException(source + " -> " + target);
        }
    }

    /** A copy of the part of {@code image} from (x, y) of the given size. */
    public static BufferedImage crop(BufferedImage image, int x, int y, int width, int height) {
        return copy(image.getSubimage(x, y, width, height));
    }

    public static BufferedImage copy(BufferedImage image) {
        return copyImage(image, true,
                image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
    }

    /** A new image of the size of {@code image} and of that type; with {@code pixels}, holding its pixels too. */
    public static BufferedImage copyImage(BufferedImage image, boolean pixels, int type) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), type);
        if (pixels) {
            Graphics2D g = copy.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        return copy;
    }

    /** {@code image} drawn at the given size, smoothly. */
    /** The image scaled down to fit the size, its proportions kept; a zero side of the size sets no bound. */
    public static BufferedImage scale(BufferedImage image, Dimension max) {
        double ratio = 1;
        if (max.width > 0) ratio = Math.min(ratio, (double) max.width / image.getWidth());
        if (max.height > 0) ratio = Math.min(ratio, (double) max.height / image.getHeight());
        return ratio >= 1 ? image : scale(image, (int) Math.round(image.getWidth() * ratio), (int) Math.round(image.getHeight() * ratio));
    }

    public static BufferedImage scale(BufferedImage image, int width, int height) {
        BufferedImage scaled = new BufferedImage(Math.max(1, width), Math.max(1, height),
                image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();
        return scaled;
    }

    /** {@code image} drawn at the given size in the middle of a canvas {@code padding} pixels larger on each side. */
    public static BufferedImage scalePadded(BufferedImage image, int width, int height, int padding) {
        BufferedImage padded = new BufferedImage(Math.max(1, width + 2 * padding), Math.max(1, height + 2 * padding),
                image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = padded.createGraphics();
        g.drawImage(scale(image, width, height), padding, padding, null);
        g.dispose();
        return padded;
    }

    public static BufferedImage resize(BufferedImage image, int width, int height) {
        return scale(image, width, height);
    }

    /** {@code image} made smaller, keeping its proportions, until its longer side is at most {@code maxSide}. */
    public static BufferedImage scaleToFit(BufferedImage image, int maxSide) {
        double factor = (double) maxSide / Math.max(image.getWidth(), image.getHeight());
        return factor >= 1 ? image : scale(image, (int) Math.round(image.getWidth() * factor), (int) Math.round(image.getHeight() * factor));
    }

    /** {@code image} turned by {@code degrees} about its centre, on a canvas that holds all of it. */
    public static BufferedImage rotate(BufferedImage image, float degrees) {
        double radians = Math.toRadians(degrees);
        double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));
        int width = (int) Math.round(image.getWidth() * cos + image.getHeight() * sin);
        int height = (int) Math.round(image.getWidth() * sin + image.getHeight() * cos);
        BufferedImage rotated = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = rotated.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.translate(width / 2.0, height / 2.0);
        g.rotate(radians);
        g.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
        g.dispose();
        return rotated;
    }

    /** The pixel data of {@code image}: its raster's array of elements. */
    public static Object getPixels(BufferedImage image) {
        return image.getRaster().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
    }

    /** {@code image} blurred with a box of {@code radius} pixels about each pixel (its edges kept). */
    public static BufferedImage doSmoothen(BufferedImage image, int radius) {
        int side = 2 * radius + 1;
        float[] weights = new float[side * side];
        java.util.Arrays.fill(weights, 1f / weights.length);
        return new java.awt.image.ConvolveOp(new java.awt.image.Kernel(side, side, weights), java.awt.image.ConvolveOp.EDGE_NO_OP, null)
                .filter(copy(image), null);
    }

    /**
     * Hands each tile of {@code image}, {@code tileSize} pixels square, with its position to {@code consumer};
     * the smaller tiles at the right and bottom edges too when {@code partial}. True when every call was.
     */
    public static boolean splitTiles(BufferedImage image, int tileSize, boolean partial,
            BiFunction<Elements.SizeF, BufferedImage, Boolean> consumer) {
        boolean all = true;
        for (int y = 0; y < image.getHeight(); y += tileSize) {
            for (int x = 0; x < image.getWidth(); x += tileSize) {
                int w = Math.min(tileSize, image.getWidth() - x);
                int h = Math.min(tileSize, image.getHeight() - y);
                if (partial || (w == tileSize && h == tileSize))
                    all &= consumer.apply(new Elements.SizeF(x, y), image.getSubimage(x, y, w, h));
            }
        }
        return all;
    }
}
