package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

/** The load of one image of a file at a level: its size in pixels, made by an {@link ImageFactory}. */
public class ImageTask {

	/** The mode of a plain load. */
	public static final int DEFAULT = 0;

	private final FileTask file;
	private final ImageFactory factory;
	private final Path source;
	private final double size;
	private BufferedImage image;

	public ImageTask(FileTask file, ImageFactory factory, Path source, double minLevel, double size, int mode) {
		this.file = file;
		this.factory = factory;
		this.source = source;
		this.size = size;
	}

	/** Loads the image. */
	public void prepare() {
		try {
			image = factory.create(source, size);
		} catch (IOException e) {
			AppLog.LOGGER.error(file.getName() + ": " + e.getMessage());
		}
	}

	/** Scales the image down until it takes at most the given bytes; loads it first if needed. */
	public void setMemoryLimit(long bytes) {
		if (image == null)
			prepare();
		if (image != null && getByteCount() > bytes)
			image = ImageFactory.scale(image, Math.sqrt((double) bytes / getByteCount()));
	}

	/** @return the bytes the image takes: 4 a pixel, 0 when none is loaded */
	public long getByteCount() {
		return image == null ? 0 : 4L * image.getWidth() * image.getHeight();
	}

	public BufferedImage getImage() {
		return image;
	}
}
