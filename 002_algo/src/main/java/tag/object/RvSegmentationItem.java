package tag.object;

import app.appstate.RvAppState;
import app.deitem.RvDEItem;

import object.obj3d.volumes.RvGenericBoxItem;

/**
 * A box that segments the cloud, made from an item: the box itself when it is one, else its
 * bounding box.
 */
public class RvSegmentationItem extends RvGenericBoxItem
{
	private final RvDEItem m_source;

	public RvSegmentationItem(RvAppState appState, RvDEItem source)
	{
		super(appState, source.getRelatedProject());
		m_source = source;
		if (source instanceof RvGenericBoxItem box)
			set_DUM(box.getCartesian(), box.getLocalBox().min().x, box.getLocalBox().min().y, box.getLocalBox().min().z, box.getLocalBox().max().x,
					box.getLocalBox().max().y, box.getLocalBox().max().z);
		else
			set_DUM(source.getBoundingBox());
	}

	/** The item it was made from */
	public RvDEItem getSource()
	{
		return m_source;
	}
}
