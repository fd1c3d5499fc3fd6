package view.gen;

import java.awt.event.MouseEvent;

/**
 * The mouse actions of the views on the items.
 */
public class RvPanelActionHelper
{
	/** A mouse event of a view */
	public record RvPanelMouseEvent(MouseEvent event)
	{
	}
}
