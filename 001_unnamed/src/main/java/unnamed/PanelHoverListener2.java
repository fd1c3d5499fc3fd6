/*
 * Switches the zoomable panel to a hand cursor while the mouse is over it and resets its tool when
 * the mouse leaves.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelHoverListener2 extends MouseAdapter
{

	final ZoomablePanel owner;
	
	PanelHoverListener2(ZoomablePanel c) 
    {
        this.owner = c;
    }

    @Override
    public void mouseEntered(MouseEvent e) 
    {
        owner.setHandCursor();
    }

    @Override
    public void mouseExited(MouseEvent e) 
    {
    	owner.resetTool();
    }
    
}
