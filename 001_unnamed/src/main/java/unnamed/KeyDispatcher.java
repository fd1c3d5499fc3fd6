/*
 * A single dispatcher hooks the keyboard focus manager when created and offers each key press to
 * the newest registered handler that contains the event's component.
 */
package unnamed;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/** Hands the key presses made inside registered windows to their {@link KeyHandler}, last registered first. */
public class KeyDispatcher {

	private static final KeyDispatcher INSTANCE = new KeyDispatcher();

	private final List<KeyHandler> handlers = new CopyOnWriteArrayList<>();

	private KeyDispatcher() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::dispatch);
	}

	public static KeyDispatcher getInstance() {
		return INSTANCE;
	}

	public void register(KeyHandler handler) {
		// Index 0 puts the newest handler first.
		handlers.add(0, handler);
	}

	public void unregister(KeyHandler handler) {
		handlers.remove(handler);
	}

	private boolean dispatch(KeyEvent event) {
		if (event.getID() != KeyEvent.KEY_PRESSED)
			return false;
		for (KeyHandler handler : handlers)
			if (!(handler instanceof Component) || SwingUtilities.isDescendingFrom(event.getComponent(), (Component) handler))
				return handler.handleKey(event);
		return false;
	}
}
