package pov;

import pov.panoramic.PanoLocParams;

/**
 * The images of a station, described by their kinds.
 */
public abstract class RvLocatorResourcePack
{
	public abstract PanoLocParams getParams();

	/** Where the image of key comes from */
	public abstract LocatorSourceDescriptor describe(LocImageType key);
}
