package clash;

import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;

import demolition.RvClippingManager.ClippingState;

import volman.RegionContainer;

/**
 * A volume item kept for clash tests, with points given in the coordinates of a project.
 */
public class ClashContainer extends RegionContainer
{
	public ClashContainer(RvDEItem item, RvProject project)
	{
		super(item, ClippingState.ISOLATE, RvProjectManager.getTransitionMatrix(project, item.getRelatedProject()));
	}
}
