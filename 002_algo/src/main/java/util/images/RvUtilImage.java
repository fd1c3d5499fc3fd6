package util.images;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import resource.ImageResource;

import util.logging.Rvlog;

/**
 * Image helpers: grey levels, channels, reading and writing files.
 */
public class RvUtilImage
{
	/** Channels of an ARGB int */
	public enum CHANNEL
	{
		ALPHA(24),
		RED(16),
		GREEN(8),
		BLUE(0);

		final int shift;

		CHANNEL(int shift)
		{
			this.shift = shift;
		}
	}

	/** Grey level (0-255) of a colour (luma weights 0.299, 0.587, 0.114) */
	public static int rgbToGrey(int r, int g, int b)
	{
		return (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
	}

	public static int rgbToGrey(int argb)
	{
		return rgbToGrey((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
	}

	/** argb with its channel set to value (0-255) */
	public static int setChannel(int argb, CHANNEL channel, int value)
	{
		return (argb & ~(0xFF << channel.shift)) | ((value & 0xFF) << channel.shift);
	}

	/**
	 * Grey image of an ARGB image: grey = wa * alpha + wr * red + wg * green + wb * blue, its
	 * alpha kept
	 */
	public static BufferedImage convertARGBToGray(BufferedImage img, double wa, double wr, double wg, double wb)
	{
		BufferedImage ret = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
			{
				int c = img.getRGB(x, y);
				int g = (int) Math.max(0, Math.min(255, Math.round(wa * ((c >>> 24) & 0xFF) + wr * ((c >> 16) & 0xFF) + wg * ((c >> 8) & 0xFF) + wb * (c & 0xFF))));
				ret.setRGB(x, y, (c & 0xFF000000) | (g << 16) | (g << 8) | g);
			}
		return ret;
	}

	/** The image of a file, null when it cannot be read */
	public static BufferedImage load(File file)
	{
		try
		{
			return ImageIO.read(file);
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return null;
		}
	}

	/**
	 * The image (of format ext) read from in, of a kind that mode accepts
	 * @param bCloseStream close in after reading
	 * @throws IOException when in holds no readable image
	 */
	public static BufferedImage load(InputStream in, ImageFileExt ext, ImageResource.AcceptedMode mode, boolean bCloseStream) throws IOException
	{
		try
		{
			BufferedImage img = ImageIO.read(in);
			if (img == null)
				throw new IOException("No readable " + ext + " image");
			return img;
		}
		finally
		{
			if (bCloseStream)
				in.close();
		}
	}

	/** Writes img to file in format (JPEG without alpha); false on failure */
	public static boolean saveImage(BufferedImage img, File file, ImageFileExt format)
	{
		try
		{
			if (file.getParentFile() != null)
				Files.createDirectories(file.getParentFile().toPath());
			BufferedImage toWrite = img;
			if (format == ImageFileExt.JPG && img.getColorModel().hasAlpha())
			{
				toWrite = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
				toWrite.getGraphics().drawImage(img, 0, 0, null);
			}
			return ImageIO.write(toWrite, format == ImageFileExt.JPG ? "jpg" : "png", file);
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return false;
		}
	}

	/** Writes img to path, in the format of its extension (PNG by default) */
	public static boolean saveImage(BufferedImage img, Path path)
	{
		ImageFileExt ext = ImageFileExt.find(path);
		return saveImage(img, path.toFile(), ext != null ? ext : ImageFileExt.PNG);
	}

	public static boolean saveImage(BufferedImage img, Path path, ImageFileExt format)
	{
		return saveImage(img, path.toFile(), format);
	}
}
