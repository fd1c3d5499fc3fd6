package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Makes the images of the image loads: the source image, scaled down to a size. */
public class ImageFactory {

	/** @return the source image with its longer side at most {@code size} pixels, or null when it can't be read */
	public BufferedImage create(Path source, double size) throws IOException {
		BufferedImage image = ImageIO.read(source.toFile());
		if (image == null)
			return null;
		return scale(image, size / Math.max(image.getWidth(), image.getHeight()));
	}

	/** @return the image scaled by the factor (a factor of 1 or more: the image itself) */
	public static BufferedImage scale(BufferedImage image, double factor) {
		if (factor >= 1)
			return image;
		int width = Math.max(1, (int) (image.getWidth() * factor));
		int height = Math.max(1, (int) (image.getHeight() * factor));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}
}
