/*
 * Forwards each window-closing event to the owner handler's confirmExit method; nothing from the
 * event is passed on.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseRequestListener extends WindowAdapter
{

	final CloseHandler owner;
	
	CloseRequestListener(CloseHandler c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowClosing(WindowEvent ev)
	{
		owner.confirmExit();
	}
	
}
