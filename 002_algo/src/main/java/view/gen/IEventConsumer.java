package view.gen;

import java.awt.event.KeyEvent;

/**
 * A component that takes the keyboard events of the application while it is active.
 */
public interface IEventConsumer
{
	/** @return whether the event was consumed */
	default boolean consumeKeyEvent(KeyEvent e)
	{
		return false;
	}
}
