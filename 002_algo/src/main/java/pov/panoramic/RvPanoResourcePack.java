package pov.panoramic;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import pov.LocImageType;
import pov.RvLocator;

import resource.RvDepthBufferPano;

import util.images.ImageFileExt;
import util.images.RvUtilImage;

/**
 * The panoramic images of a station, files "&lt;station name&gt;_&lt;type&gt;.png" (or .jpg) of a
 * folder, loaded on demand and kept until released.
 */
public class RvPanoResourcePack
{
	private final RvLocator m_locator;
	private final Path m_folder;
	private final Map<LocImageType, BufferedImage> m_images = new EnumMap<>(LocImageType.class);
	private RvDepthBufferPano m_depth;

	public RvPanoResourcePack(RvLocator locator, Path folder)
	{
		m_locator = locator;
		m_folder = folder;
	}

	public RvLocator getLocator()
	{
		return m_locator;
	}

	public Path getFolder()
	{
		return m_folder;
	}

	/** Path of the image of type, the PNG one when none exists */
	public Path getExistingImagePath(LocImageType type)
	{
		for (ImageFileExt ext : ImageFileExt.values())
		{
			Path p = m_folder.resolve(m_locator.name() + "_" + type + ext.getDotExt());
			if (Files.exists(p))
				return p;
		}
		return m_folder.resolve(m_locator.name() + "_" + type + ImageFileExt.PNG.getDotExt());
	}

	/** The image of type, loaded now; null when there is none */
	public synchronized BufferedImage getImageNow(LocImageType type)
	{
		BufferedImage img = m_images.get(type);
		if (img == null && Files.exists(getExistingImagePath(type)))
		{
			img = RvUtilImage.load(getExistingImagePath(type).toFile());
			if (img != null)
				m_images.put(type, img);
		}
		return img;
	}

	/** The depths of the image of type (16-bit grey, in millimetres), loaded now; null when there is none */
	public synchronized RvDepthBufferPano getDepthBufferNow(LocImageType type)
	{
		if (m_depth == null)
		{
			BufferedImage img = getImageNow(type);
			if (img != null)
				m_depth = RvDepthBufferPano.fromImage(img);
		}
		return m_depth;
	}

	/** Forgets the images loaded */
	public synchronized void release()
	{
		m_images.clear();
		m_depth = null;
	}
}
