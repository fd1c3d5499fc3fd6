/*
 * Attaches a popup menu to a component through a mouse listener built around that menu.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

public class PopupMenuHelper {

    public static void attachPopupMenu(Component c, final JPopupMenu menu) {
        c.addMouseListener(new PopupTriggerListener(menu));
    }
}
