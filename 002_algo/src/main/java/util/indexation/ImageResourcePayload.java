/*
 * Ties an image kind to the bytes of one image of a station, held as a file-backed payload of an
 * MSL container. When written, the payload stores its file name and then its kind. When read back,
 * it regains both, and setContainer, called once its range is set, points its resource at that
 * range of the container. extractToFile copies whatever bytes the resource holds to another file.
 */
package util.indexation;

import io.CountingDataInputStream;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pov.LocImageType;

import resource.ImageResource;

import util.images.IRvFileExt;
import util.images.ImageFileExt;
import util.logging.Rvlog;

/**
 * An image of a station in an MSL container, by its kind.
 */
public class ImageResourcePayload extends RawFilePayload
{
	private LocImageType m_key;
	private ImageResource m_resource;

	public ImageResourcePayload(LocImageType key, ImageResource resource, long iMin, long iMax)
	{
		// With no resource the file is null, so getExtFile gives NONE.
		super(resource == null ? null : resource.getFile(), iMin, iMax);
		m_key = key;
		m_resource = resource;
	}

	public ImageResourcePayload(ImageResourcePayload src)
	{
		super(src);
		m_key = src.m_key;
		m_resource = src.m_resource;
	}

	@Override
	public ImageResourcePayload cloneSelf()
	{
		return new ImageResourcePayload(this);
	}

	@Override
	public BlockType getBlockType()
	{
		return BlockType.RAW_IMAGE;
	}

	public LocImageType getKeyLoc()
	{
		return m_key;
	}

	public ImageResource getResource()
	{
		return m_resource;
	}

	/** Its bytes are the range of the container file */
	void setContainer(File container)
	{
		// The resource covers m_iMax - m_iMin bytes from m_iMin: a range [100, 350) reads 250
		// bytes starting at offset 100.
		m_resource = new ImageResource(container, m_iMin, m_iMax - m_iMin);
	}

	/** Extension of its file, NONE when it is not an image one */
	public IRvFileExt getExtFile()
	{
		ImageFileExt ext = m_file == null ? null : ImageFileExt.find(m_file.getName());
		return ext != null ? ext : IRvFileExt.NONE;
	}

	/** Writes its bytes to dest; @return false on failure */
	public boolean extractToFile(File dest)
	{
		// An existing dest is overwritten; any I/O failure is logged and reported as false.
		try (InputStream in = m_resource.openStream())
		{
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return false;
		}
	}

	@Override
	public boolean serializePayload(DataOutputStream dos) throws IOException
	{
		if (!super.serializePayload(dos))
			return false;
		// The kind follows the file name written by the superclass, which is the order the reading
		// overload expects.
		m_key.write(dos);
		return true;
	}

	@Override
	public boolean serializePayload(CountingDataInputStream dis) throws IOException
	{
		if (!super.serializePayload(dis))
			return false;
		m_key = LocImageType.read(dis);
		return true;
	}

	@Override
	public String toString()
	{
		return super.toString() + " " + m_key + " " + m_file;
	}
}
