/*
 * Treats a close request on the key entry dialog as a cancel by calling its cancel method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter
{

	final KeyEntryDialog owner;
	
	WindowCloseListener2(KeyEntryDialog c)
	{
		this.owner = c;
	}
	
    @Override
    public void windowClosing(WindowEvent e)
    {
        owner.cancel();
    }
    
}
