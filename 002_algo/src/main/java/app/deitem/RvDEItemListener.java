package app.deitem;

/**
 * Told of the changes of the items and groups of a project.
 */
public interface RvDEItemListener
{
	void onEventItem(RvDEItemEvent e);
}
