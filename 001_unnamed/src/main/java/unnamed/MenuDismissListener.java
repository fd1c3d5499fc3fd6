/*
 * On any mouse press, clears Swing's shared menu selection path first.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.MenuSelectionManager;

class MenuDismissListener extends MouseAdapter
{
    
	final AppContext4 owner;
	
    MenuDismissListener(AppContext4 c)
    {
        this.owner = c;
    }
    
    @Override 
    public void mousePressed(MouseEvent ev)
    {
        //Stop showing selected menu items and dismiss opened menus
        MenuSelectionManager.defaultManager().clearSelectedPath();
        // Then asks the owner's menu holder to dismiss its open menus.
        owner.getMenus().dismiss();
    }
    
}
