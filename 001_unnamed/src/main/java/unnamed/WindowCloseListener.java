/*
 * Resets the record dialog each time the user asks to close its window; the event details are
 * ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{

	final RecordDialog owner;
	
    WindowCloseListener(RecordDialog c)
	{
		this.owner = c;
	}
    
    @Override
    public void windowClosing(WindowEvent ev)
    {
        owner.reset();
    }
    
}
