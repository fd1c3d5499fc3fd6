package unnamed;

import java.util.EventListener;

/**
 * Listener of {@link ImportEvent}s. Sources call {@link #onImportEvent}; listeners override it or
 * one of the two methods it hands the event on to.
 */
public interface ImportEventListener extends EventListener {

	default void onImportEvent(ImportEvent event) {
		onDataChanged(event);
		refresh(event);
	}

	default void onDataChanged(ImportEvent event) {
	}

	default void refresh(ImportEvent event) {
	}
}
