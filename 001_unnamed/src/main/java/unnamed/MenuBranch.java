package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** A submenu of a context menu: a titled list of entries; hidden while it has none. */
public class MenuBranch implements MenuEntry {
	private final Messages text;
	private final String help;
	private final List<MenuEntry> entries = new ArrayList<>();
	private boolean expanded;

	public MenuBranch(Messages text, String help) {
		this.text = text;
		this.help = help;
	}

	public List<MenuEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<MenuEntry> items) {
		entries.clear();
		addAll(items);
	}

	public void addAll(List<MenuEntry> items) {
		if (items != null) entries.addAll(items);
	}

	public boolean isHidden() {
		return entries.isEmpty();
	}

	/** Shows the entries in the menu itself in place of a submenu. */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public JMenuItem createMenuItem() {
		JMenu menu = new JMenu(String.valueOf(text));
		menu.setToolTipText(help);
		for (MenuEntry entry : entries) {
			menu.add(entry.createMenuItem());
		}
		return menu;
	}
}
