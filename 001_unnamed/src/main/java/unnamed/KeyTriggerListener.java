/*
 * Each time the mouse enters a component, builds a synthetic Ctrl+F1 key press and dispatches it
 * through that component's normal event handling.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KeyTriggerListener extends MouseAdapter
{
    
	final ProjectDialog owner;
	
	KeyTriggerListener(ProjectDialog c)
	{
		this.owner = c;
	}
	
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		// Any failure while building or dispatching the event is logged only at debug level, so
		// hovering does not throw.
		try
    	{
    		KeyEvent keyEvent = new KeyEvent(
    			ev.getComponent(), 
    			KeyEvent.KEY_PRESSED, 
    			System.currentTimeMillis(), 
    			KeyEvent.CTRL_MASK, 
    			KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED
    		);
    		
    		ev.getComponent().dispatchEvent(keyEvent);
    	}
    	catch(Throwable th)
    	{
    		AppLog.logger.debug(AppLog.stackTrace(th));
    	}
	}
	
}
