package unnamed;

import java.awt.event.KeyEvent;

/**
 * Takes the key events of the program before the focused component does. Its one method has a name in each
 * implementing class; the program calls {@link #handleKey(KeyEvent)}, which reaches the name the class gives it.
 * It returns true when the event is used up.
 */
public interface KeyHandler {

	default boolean handleKey(KeyEvent event) {
		return acceptKey(event);
	}

	default boolean acceptKey(KeyEvent event) {
		return acceptKeyEvent(event);
	}

	default boolean acceptKeyEvent(KeyEvent event) {
		return consumeKey(event);
	}

	default boolean consumeKey(KeyEvent event) {
		return consumeKeyEvent(event);
	}

	default boolean consumeKeyEvent(KeyEvent event) {
		return consumesKey(event);
	}

	default boolean consumesKey(KeyEvent event) {
		return handleKeyEvent(event);
	}

	default boolean handleKeyEvent(KeyEvent event) {
		return handleKeyPress(event);
	}

	default boolean handleKeyPress(KeyEvent event) {
		return handleKeyTyped(event);
	}

	default boolean handleKeyTyped(KeyEvent event) {
		return isActiveForKey(event);
	}

	default boolean isActiveForKey(KeyEvent event) {
		return onKey(event);
	}

	default boolean onKey(KeyEvent event) {
		return onKeyEvent(event);
	}

	default boolean onKeyEvent(KeyEvent event) {
		return onKeyPressed(event);
	}

	default boolean onKeyPressed(KeyEvent event) {
		return false;
	}

	/** Whether the handler takes the events of the given kind; all by default. */
	default boolean acceptEvent(UiEvent event) {
		return true;
	}

	/** Whether the handler takes keys now; the program passes it by while it does not. */
	default boolean acceptsKeys() {
		return true;
	}

	/** Whether the handler keeps the keys from the handlers after it. */
	default boolean isBlocking() {
		return false;
	}
}
