package demolition;

import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.RvClippingManager.ClippingState;

import volman.RegionContainer;

/**
 * A volume item as a region of a clipping: by default it isolates the points inside it.
 */
public class ClippingContainer extends RegionContainer
{
	public ClippingContainer(RvDEItem item)
	{
		this(item, ClippingState.ISOLATE);
	}

	public ClippingContainer(RvDEItem item, ClippingState state)
	{
		super(item, state, null);
	}

	/** Region tested with points given in the coordinates of project */
	public ClippingContainer(RvDEItem item, RvProject project)
	{
		super(item, ClippingState.ISOLATE, RvProjectManager.getTransitionMatrix(project, item.getRelatedProject()));
	}
}
