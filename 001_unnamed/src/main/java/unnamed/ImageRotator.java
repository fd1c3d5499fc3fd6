package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Finds the images of a folder and turns image files by quarter turns. */
final class ImageRotator
{
	/** Adds the images found under the folder, in name order. */
	static void collect(File folder, List<ImageItem> items)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		List<String> suffixes = Arrays.asList(ImageIO.getReaderFileSuffixes());
		for (File file : files)
		{
			String name = file.getName().toLowerCase(Locale.ROOT);
			if (file.isDirectory())
				collect(file, items);
			else if (suffixes.contains(name.substring(name.lastIndexOf('.') + 1)))
				items.add(new ImageItem(file.toPath(), null, true));
		}
	}

	/** Turns the image file by the angle in degrees (a multiple of 90) and writes it back; @return whether it was written. */
	static boolean rotate(Path path, int angle)
	{
		try
		{
			BufferedImage image = ImageIO.read(path.toFile());
			if (image == null)
				return false;
			int turns = Math.floorMod(angle / 90, 4);
			if (turns == 0)
				return true;
			int w = image.getWidth(), h = image.getHeight();
			boolean swap = turns % 2 == 1;
			AffineTransform t = new AffineTransform();
			t.translate(swap ? h / 2.0 : w / 2.0, swap ? w / 2.0 : h / 2.0);
			t.quadrantRotate(turns);
			t.translate(-w / 2.0, -h / 2.0);
			BufferedImage turned = image.getColorModel() instanceof IndexColorModel && image.getType() != BufferedImage.TYPE_CUSTOM
					? new BufferedImage(swap ? h : w, swap ? w : h, image.getType(), (IndexColorModel) image.getColorModel())
					: new BufferedImage(swap ? h : w, swap ? w : h,
					image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
			new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(image, turned);
			String name = path.getFileName().toString();
			return ImageIO.write(turned, name.substring(name.lastIndexOf('.') + 1), path.toFile());
		}
		catch (IOException e)
		{
			AppLog.logger.error(AppLog.describe(e));
			return false;
		}
	}
}
