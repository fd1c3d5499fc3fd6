/*
 * Wraps a message text, an optional classpath icon and an action into a Swing menu item whose
 * click runs the action; the separator flag is only stored and exposed to whoever builds the menu.
 */
package util.components.popup;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import unnamed.Messages;

/**
 * A context menu entry: its text, whether it is a separator, its icon and its action.
 */
public class RvMenuItem implements IRvMenuItem
{
	private final Messages m_text;
	private final boolean m_bSeparatorBefore;
	private final String m_iconPath;
	private final Runnable m_action;

	public RvMenuItem(Messages text, boolean bSeparatorBefore, String iconPath, Runnable action)
	{
		m_text = text;
		m_bSeparatorBefore = bSeparatorBefore;
		m_iconPath = iconPath;
		m_action = action;
	}

	public boolean isSeparatorBefore()
	{
		return m_bSeparatorBefore;
	}

	public void run()
	{
		m_action.run();
	}

	public JMenuItem toJMenuItem()
	{
		JMenuItem item = new JMenuItem(m_text.toString());
		// A null path, or a resource not found by the class loader, leaves the item without an
		// icon.
		java.net.URL icon = m_iconPath != null ? RvMenuItem.class.getClassLoader().getResource(m_iconPath) : null;
		if (icon != null)
			item.setIcon(new ImageIcon(icon));
		item.addActionListener(e -> run());
		return item;
	}
}
