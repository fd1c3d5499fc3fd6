package imaging;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Loaders of image files. */
public class FileLoaders {

	/** The loaders of the program's image files. */
	public static final FileLoaders DEFAULT = new FileLoaders();

	/** The conversion result that loads the image file at {@code path}. */
	public ConvertResult fromPath(Path path) {
		return new ConvertResult(path);
	}

	/** Loaders keyed by the image file: equal for one file. */
	public static final class ImageKeys implements ImageLoader<BufferedImage> {
		private final File file;
		private BufferedImage image;

		private ImageKeys(File file) {
			this.file = file.getAbsoluteFile();
		}

		public static ImageKeys keyOf(File file) {
			return new ImageKeys(file);
		}

		/** The loader of the image file at the path. */
		public static ImageKeys load(java.nio.file.Path path) {
			return keyOf(path.toFile());
		}

		/** Registers the image readers found on the class path. */
		public static void initialize() {
			ImageIO.scanForPlugins();
		}

		/** The image, read once; null if it can't be read. */
		public BufferedImage getImage() {
			return load();
		}

		/** Reads a text resource of the program (a report or SVG template); no text when it can't be read. */
		public static TextFile load(AppFiles files) {
			try (java.io.InputStream in = files.open()) {
				return new TextFile(in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
			} catch (IOException e) {
				return new TextFile(null);
			}
		}

		@Override
		public synchronized BufferedImage load() {
			if (image == null) {
				try {
					image = ImageIO.read(file);
				} catch (IOException e) {
					return null;
				}
			}
			return image;
		}

		/** 4 bytes a pixel, from the file's header when the image is not loaded. */
		@Override
		public long byteSize(boolean loaded) {
			if (image != null) return 4L * image.getWidth() * image.getHeight();
			if (loaded) return 0;
			try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
				Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
				if (readers == null || !readers.hasNext()) return 0;
				ImageReader reader = readers.next();
				try {
					reader.setInput(in);
					return 4L * reader.getWidth(0) * reader.getHeight(0);
				} finally {
					reader.dispose();
				}
			} catch (IOException e) {
				return 0;
			}
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ImageKeys && ((ImageKeys) o).file.equals(file);
		}

		@Override
		public int hashCode() {
			return file.hashCode();
		}

		@Override
		public String toString() {
			return file.getPath();
		}
	}
}
