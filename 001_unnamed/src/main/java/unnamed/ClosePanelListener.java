/*
 * Routes each window-closing event on the license dialog to its closeDialog method; the
 * window-opened event is ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosePanelListener extends WindowAdapter
{

	final LicenseDialog owner;
	
	ClosePanelListener(LicenseDialog c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowOpened(WindowEvent ev)
	{
	}
	
	@Override
    public void windowClosing(WindowEvent ev)
    {
        owner.closeDialog();
    }
    
}
