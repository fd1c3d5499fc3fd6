package util.components.popup;

import javax.swing.JMenuItem;

/**
 * An entry of a context menu.
 */
public interface IRvMenuItem
{
	/** The Swing menu entry that runs the action */
	JMenuItem toJMenuItem();
}
