/*
 * Shows the given popup menu at the mouse position when a press or release is the platform's popup
 * trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupTriggerListener2 extends MouseAdapter
{

    private final JPopupMenu popupMenu;
    
    PopupTriggerListener2(JPopupMenu popupMenu) 
    {
        this.popupMenu = popupMenu;
    }
    
    @Override
    public void mousePressed(MouseEvent e) 
    {
        // Press and release are both checked because platforms differ on which of them carries the
        // popup trigger.
        if (e.isPopupTrigger()) 
        {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) 
    {
        if (e.isPopupTrigger()) 
        {
            showPopup(e);
        }
    }
    
    // Helper method to display the popup menu at the clicked point
    private void showPopup(MouseEvent e) 
    {
        // The coordinates are relative to the event's source component, which also becomes the
        // popup's invoker.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
    
}
