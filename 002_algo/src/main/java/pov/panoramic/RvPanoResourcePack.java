package pov.panoramic;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import pov.LocImageType;
import pov.LocatorSourceDescriptor;
import pov.RvLocator;
import pov.RvLocatorResourcePack;

import properties.IProperty;
import properties.IRvPropertyProvider;

import resource.ImageResource;
import resource.RvDepthBufferPano;

import util.images.ImageFileExt;
import util.picking.CanvasDimensions;

/**
 * The panoramic images of a station: the files "&lt;prefix&gt;_&lt;kind&gt;.png" (or .jpg) of a
 * folder or, for a packed station, the ranges of its MSL container. They are loaded on demand and
 * kept until released.
 */
public class RvPanoResourcePack extends RvLocatorResourcePack implements IRvPropertyProvider
{
	private final RvLocator m_locator;
	private final Path m_folder;
	private final Map<LocImageType, BufferedImage> m_images = new HashMap<>();
	/** The images that lie in the MSL container */
	private final Map<LocImageType, ImageResource> m_packed = new HashMap<>();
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

	@Override
	public PanoLocParams getParams()
	{
		return m_locator.getParams();
	}

	@Override
	public LocatorSourceDescriptor describe(LocImageType key)
	{
		return new LocatorSourceDescriptor(this, key);
	}

	public boolean isUHD()
	{
		return m_locator.isUHD();
	}

	public boolean isPacked()
	{
		return m_locator.isPacked();
	}

	/** Prefix of the image files: that of the parameters, else the name of the station */
	private String prefix()
	{
		String prefix = getParams().getImageSlicePrefix();
		return prefix != null ? prefix : m_locator.name();
	}

	/** Path of the image file of type, the PNG one when none exists */
	public Path getExistingImagePath(LocImageType type)
	{
		for (ImageFileExt ext : ImageFileExt.values())
		{
			Path p = m_folder.resolve(getParams().generateImageFileOriginalName(type, prefix(), ext));
			if (Files.exists(p))
				return p;
		}
		return m_folder.resolve(getParams().generateImageFileOriginalName(type, prefix(), ImageFileExt.PNG));
	}

	/** Where the image of desc lies: its range of the MSL container, else its file (none without a folder) */
	public synchronized ImageResource getResource(LocatorSourceDescriptor desc)
	{
		ImageResource res = m_packed.get(desc.getKeyLoc());
		return res != null || m_folder == null ? res != null ? res : new ImageResource(null) : new ImageResource(getExistingImagePath(desc.getKeyLoc()).toFile());
	}

	public ImageResource getResource(LocImageType key)
	{
		return getResource(describe(key));
	}

	/** Records that the image of key lies at res, in the MSL container */
	public synchronized void putPackedResource(LocImageType key, ImageResource res)
	{
		m_packed.put(key, res);
	}

	/** The images a station may have: each kind, and the tiles of its colour grid when it has several */
	public Stream<LocatorSourceDescriptor> streamResourceDescriptors()
	{
		List<LocImageType> keys = new ArrayList<>(List.of(LocImageType.VALUES));
		if (getParams().getNumCols() * getParams().getNumRows() > 1)
			for (int i = 0; i < getParams().getNumCols(); i++)
				for (int j = 0; j < getParams().getNumRows(); j++)
					keys.add(LocImageType.HIGH_RES_COLOR.mipMap(i, j, true));
		return keys.stream().map(this::describe);
	}

	/** The MSL container beside the loc file, or the temporary file it is written to first */
	public Path createMSLFileName(boolean bTemporary)
	{
		return m_locator.getPathLocFile().toAbsolutePath().resolveSibling(m_locator.name() + (bTemporary ? ".msl.tmp" : ".msl"));
	}

	/** The image of type, loaded now; null when there is none */
	public synchronized BufferedImage getImageNow(LocImageType type)
	{
		BufferedImage img = m_images.get(type);
		ImageResource res = img == null ? getResource(type) : null;
		if (res != null && res.exists())
		{
			img = res.tryToLoadNow();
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

	/**
	 * The mask of keyMask: on the canvas of the image (high resolution) or of the depth buffer,
	 * the pixels the station measured a depth for, in colour (or white for a black and white
	 * mask), the others black; without alpha for a JPG
	 */
	public static BufferedImage createImageMask(LocImageType keyMask, BufferedImage img, RvDepthBufferPano depth, ImageFileExt ext)
	{
		if (img == null || depth == null || !keyMask.isMask())
			return null;
		boolean bHighRes = keyMask.getCanvasDim() == CanvasDimensions.HIGH_RES;
		int w = bHighRes ? img.getWidth() : depth.getWidth(), h = bHighRes ? img.getHeight() : depth.getHeight();
		BufferedImage mask = new BufferedImage(w, h, ext == ImageFileExt.JPG ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				boolean bMeasured = depth.getDepth(x * depth.getWidth() / w, y * depth.getHeight() / h) > 0;
				int colour = keyMask.getMode() == RvLocator.ImageMode.COLOR ? img.getRGB(x * img.getWidth() / w, y * img.getHeight() / h) : 0xFFFFFFFF;
				mask.setRGB(x, y, bMeasured ? colour | 0xFF000000 : 0xFF000000);
			}
		return mask;
	}

	@Override
	public Object getValue(IProperty prop)
	{
		return null;
	}

	@Override
	public boolean setValue(IProperty prop, Object value, boolean bInformWorld)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return m_locator.name() + (isPacked() ? " (MSL)" : " " + m_folder);
	}
}
