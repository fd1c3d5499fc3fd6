package imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Writes an image into a file, in the format of the file's extension (PNG when it has none). */
public final class ImageWriter {

	private ImageWriter() {
	}

	public static void write(BufferedImage image, Path target) throws IOException {
		String name = target.getFileName().toString();
		int dot = name.lastIndexOf('.');
		String format = dot < 0 ? "png" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (target.getParent() != null)
			Files.createDirectories(target.getParent());
		if (!ImageIO.write(image, format, target.toFile()))
			throw new IOException("no writer for " + format + ": " + target);
	}
}
