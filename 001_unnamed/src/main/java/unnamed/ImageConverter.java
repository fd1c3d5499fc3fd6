package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

/**
 * Converts the source image of a panorama or UHD scan file into its published file: the file of the same name
 * in the publish folder, at the size the publish settings give.
 */
public class ImageConverter {

	private ImageConverter() {
	}

	/** Writes the scan file's source image, scaled, into the publish folder and moves the item there; false with an error reported. */
	public static boolean convert(ScanFile scan, PublishSettings settings, BackgroundTask task) {
		Path source = scan.getSourcePath();
		BufferedImage image = source == null ? null : ImageUtils.readImage(source);
		if (image == null) {
			task.getReporter().error(scan + ": " + source);
			return false;
		}
		int width = settings.getSize().getWidth();
		int height = settings.getSize().getHeight();
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		Path target = settings.getFolder().resolve(source.getFileName());
		if (!ImageUtils.write(out, target, ImageFormat.fromPath(target.toString()))) {
			task.getReporter().error(scan + ": " + target);
			return false;
		}
		return scan.relocate(target);
	}
}
