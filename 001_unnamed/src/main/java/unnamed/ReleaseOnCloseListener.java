/*
 * After the window has closed, deactivates the two shared static windows, primary and secondary;
 * the null checks skip any that are absent.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReleaseOnCloseListener extends WindowAdapter
{

	final ReleasableWindow owner;
	
    ReleaseOnCloseListener(ReleasableWindow c)
    {
        this.owner = c;
    }
    
    @Override
    public void windowClosed(WindowEvent e)
    {
        if (ReleasableWindow.primary != null) ReleasableWindow.primary.setActive(false);
        if (ReleasableWindow.secondary != null) ReleasableWindow.secondary.setActive(false);
    }
    
}
