package unnamed;

import java.util.EventListener;

/** Listener for the queries of a {@link SearchPanel}. */
public interface SearchListener extends EventListener {
    default void searchPerformed(SearchEvent event) {
    }

    default void searchCleared(SearchEvent event) {
    }
}
