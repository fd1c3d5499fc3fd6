package unnamed;

/**
 * Listens to the refreshes of what it shows.
 */
public interface RefreshListener {

	void onChanged(RefreshEvent event);
}
