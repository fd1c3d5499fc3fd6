package resource;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import util.logging.Rvlog;

/**
 * An image stored in a file: the whole file, or length bytes from offset (an image of an MSL
 * container). It is loaded on demand and kept.
 */
public class ImageResource
{
	/** The kinds of images that a load accepts */
	public enum AcceptedMode
	{
		ANY
	}

	private final File m_file;
	private final long m_offset;
	private final long m_length;
	private BufferedImage m_image;

	public ImageResource(File file)
	{
		this(file, 0, -1);
	}

	public ImageResource(File file, long offset, long length)
	{
		m_file = file;
		m_offset = offset;
		m_length = length;
	}

	public File getFile()
	{
		return m_file;
	}

	public boolean exists()
	{
		return m_file != null && m_file.isFile() && (m_length < 0 || m_file.length() >= m_offset + m_length);
	}

	/** The bytes of the image */
	public InputStream openStream() throws IOException
	{
		if (m_length < 0)
			return Files.newInputStream(m_file.toPath());
		byte[] bytes = new byte[(int) m_length];
		try (RandomAccessFile raf = new RandomAccessFile(m_file, "r"))
		{
			raf.seek(m_offset);
			raf.readFully(bytes);
		}
		return new ByteArrayInputStream(bytes);
	}

	/** The image, loaded now; null when it cannot be read */
	public synchronized BufferedImage tryToLoadNow()
	{
		if (m_image == null && exists())
			try (InputStream in = openStream())
			{
				m_image = ImageIO.read(in);
			}
			catch (IOException e)
			{
				Rvlog.logger.error(Rvlog.toString(e));
			}
		return m_image;
	}

	/** Size of the image in pixels, 0 x 0 when it cannot be read */
	public Dimension getFileDimensions()
	{
		BufferedImage img = tryToLoadNow();
		return img == null ? new Dimension() : new Dimension(img.getWidth(), img.getHeight());
	}
}
