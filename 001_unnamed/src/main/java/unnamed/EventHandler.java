package unnamed;

/**
 * Takes the task events. A handler overrides the events it cares for: the item events (created, opened, focused,
 * updated, moved, closed, removed), the task's run (start, pause, resume, stop, cancel, done, error) or the node
 * events of a tree (selected, updated, removed, before, after, focus, blur); the others are ignored.
 */
public interface EventHandler {
	default void onCreated(TaskEvent event) {
	}

	default void onOpened(TaskEvent event) {
	}

	default void onFocused(TaskEvent event) {
	}

	default void onUpdated(TaskEvent event) {
	}

	default void onMoved(TaskEvent event) {
	}

	default void onClosed(TaskEvent event) {
	}

	default void onRemoved(TaskEvent event) {
	}

	default void onStart(TaskEvent event) {
	}

	default void onPause(TaskEvent event) {
	}

	default void onResume(TaskEvent event) {
	}

	default void onStop(TaskEvent event) {
	}

	default void onCancel(TaskEvent event) {
	}

	default void onDone(TaskEvent event) {
	}

	default void onError(TaskEvent event) {
	}

	default void onNodeSelected(TaskEvent event) {
	}

	default void onNodeUpdated(TaskEvent event) {
	}

	default void onNodeRemoved(TaskEvent event) {
	}

	default void onPreEvent(TaskEvent event) {
	}

	default void onPostEvent(TaskEvent event) {
	}

	default void onFocusEvent(TaskEvent event) {
	}

	default void onBlurEvent(TaskEvent event) {
	}
}
