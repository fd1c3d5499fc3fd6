package pov;

import pov.panoramic.RvPanoResourcePack;

/**
 * An image of the pack of a station, by its kind.
 */
public class LocatorSourceDescriptor
{
	private final RvPanoResourcePack m_pack;
	private final LocImageType m_key;

	public LocatorSourceDescriptor(RvPanoResourcePack pack, LocImageType key)
	{
		m_pack = pack;
		m_key = key;
	}

	public RvPanoResourcePack getPack()
	{
		return m_pack;
	}

	public LocImageType getKeyLoc()
	{
		return m_key;
	}

	/** Whether the image shows as a view: a whole image, not a tile of its grid */
	public boolean isView()
	{
		return !m_key.isMipMap();
	}

}
