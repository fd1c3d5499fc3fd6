/*
 * Ends the JVM with status 0 once the window has been closed, which is after disposal and not on
 * the close request.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter
{

	final MainWindow6 owner;
	
	ExitOnCloseListener(MainWindow6 c)
	{
		this.owner = c;
	}
	
    @Override
    public void windowClosed(WindowEvent e) 
    {
        System.exit(0);
    }
    
}
