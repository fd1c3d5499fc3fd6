/*
 * Reports the record dialog's window focus changes to the shared AppContext3 instance by calling
 * focusGained or focusLost.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusTrackingListener extends WindowAdapter
{

	final RecordDialog owner;
	
	FocusTrackingListener(RecordDialog c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowGainedFocus(WindowEvent e)
	{
		AppContext3.getInstance().focusGained();
	}
	
	@Override 
	public void windowLostFocus(WindowEvent e)
	{
		AppContext3.getInstance().focusLost();
	}
	
}
