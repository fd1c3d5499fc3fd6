package resource;

import java.nio.file.Path;

import pov.RvLocator;

import util.indexation.RvLocatorSerializer;
import util.indexation.RvSpatialIndexingPointGroupFormat;

/**
 * The content of an MSL container, read.
 */
public class MSLDataSource
{
	private final RvLocatorSerializer m_serSrc;

	private MSLDataSource(RvLocatorSerializer serSrc)
	{
		m_serSrc = serSrc;
	}

	/** Reads the container at path, for the station locator (null: the station it holds) */
	public static MSLDataSource createAndRead(Path path, RvLocator locator)
	{
		return new MSLDataSource(new RvLocatorSerializer(path, path, locator, true, RvSpatialIndexingPointGroupFormat.LOCATOR_CONCAT));
	}

	/** The serializer that read it; not ready when the container could not be read */
	public RvLocatorSerializer getSerSrc()
	{
		return m_serSrc;
	}
}
