package resource;

import pov.LocatorSourceDescriptor;

/**
 * Gives the resources of the program.
 */
public class ResourceManager
{
	public static final ResourceManager DEFAULT = new ResourceManager();

	/** The image desc describes, in the pack of its station */
	public ImageResource getImage(LocatorSourceDescriptor desc)
	{
		return desc.getPack().getResource(desc);
	}
}
