package tag.object;

import app.appstate.RvAppState;

import demolition.RvClippingManager.ClippingState;

import object.obj3d.volumes.RvGenericBoxItem;

/**
 * A box that clips the clouds of the views: it isolates or excludes their points, or does
 * nothing (NONE) until activated.
 */
public class RvClippingItem extends RvGenericBoxItem
{
	private ClippingState m_state = ClippingState.NONE;

	public RvClippingItem(RvAppState appState, app.project.RvProject project)
	{
		super(appState, project);
	}

	public ClippingState getClippingState()
	{
		return m_state;
	}

	/**
	 * A clipping of the shape of box
	 * @param bActive applies the clipping to the default context of the cloud of its project now
	 */
	public static RvClippingItem createClipping(RvGenericBoxItem box, boolean bActive, ClippingState state)
	{
		RvClippingItem item = new RvClippingItem(box.appState(), box.getRelatedProject());
		item.set_DUM(box.getCartesian(), box.getLocalBox().min().x, box.getLocalBox().min().y, box.getLocalBox().min().z, box.getLocalBox().max().x,
				box.getLocalBox().max().y, box.getLocalBox().max().z);
		item.name(box.name(), false);
		item.m_state = state;
		item.doneCreating_DUM();
		if (bActive && item.getRelatedProject() != null && item.getRelatedProject().getMainCampaignOctree() != null)
			item.getRelatedProject().getMainCampaignOctree().defaultContext().addVolumeClipping(item, item.getRelatedProject(), state);
		return item;
	}
}
