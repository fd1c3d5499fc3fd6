/*
 * Re-applies the owner window's current selection each time the window is activated, so the
 * displayed selection is refreshed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationRefreshListener extends WindowAdapter
{

	final MainWindow5 owner;
	
	ActivationRefreshListener(MainWindow5 c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowActivated(WindowEvent e)
	{
	    owner.setSelected(owner.getSelected());
	}
    
}
