/*
 * Lets a lambda serve as an inert Action, routing actionPerformed to performAction and dropping
 * the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

@FunctionalInterface
interface FunctionalAction extends NoOpAction
{
	void performAction();

	@Override
	default void actionPerformed(ActionEvent e)
	{
		performAction();
	}
}
