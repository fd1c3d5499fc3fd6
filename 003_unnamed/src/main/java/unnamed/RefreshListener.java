package unnamed;

/**
 * Listens to the refreshes of what it shows.
 */
public interface RefreshListener {

	/** Hands the refresh on to {@link #onRefresh(RefreshEvent)}, the name other listeners give it. */
	default void onChanged(RefreshEvent event) {
		onRefresh(event);
	}

	default void onRefresh(RefreshEvent event) {
	}
}
