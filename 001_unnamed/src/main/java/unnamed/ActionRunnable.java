/*
 * Adapts a Swing Action to Runnable, firing it with an ACTION_PERFORMED event whose source is this
 * runnable.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class ActionRunnable implements Runnable
{
	private final Action action;

	ActionRunnable(Action action)
	{
		this.action = action;
	}

	@Override
	public void run()
	{
		action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}
}
