package unnamed;

import javax.swing.JMenuItem;

/** An entry of a context menu, made into a Swing menu item when the menu is shown. */
public interface MenuEntry {

	JMenuItem createMenuItem();
}
