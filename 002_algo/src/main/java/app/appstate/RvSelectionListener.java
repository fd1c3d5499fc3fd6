package app.appstate;

/**
 * Told of the changes of the selection.
 */
public interface RvSelectionListener
{
	void onEventSelection(RvSelectionEvent event);
}
