package unnamed;

/** Follows the running state of the parts of a view: added, started, stopped, reset, removed; and its own pause. */
public interface Lifecycle {
	default void stateAdded(StateListener part) {
	}

	default void stateStarted(StateListener part) {
	}

	default void stateStopped(StateListener part) {
	}

	default void stateReset(StateListener part) {
	}

	default void stateRemoved(StateListener part) {
	}

	default void setPaused(boolean paused) {
	}

	default boolean isPaused() {
		return false;
	}
}
