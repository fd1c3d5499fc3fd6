package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{

	final SessionDialog owner;
	
    WindowCloseListener(SessionDialog c)
	{
		this.owner = c;
	}
    
    @Override
    public void windowClosing(WindowEvent ev)
    {
        owner.reset();
    }
    
}
