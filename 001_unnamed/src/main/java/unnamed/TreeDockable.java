package unnamed;

import java.awt.Component;

import javax.swing.JScrollPane;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.util.Path;

/** A dockable that shows the page browser's tree table of pages. */
public class TreeDockable extends DefaultDockable {
	final PageBrowser browser;

	public TreeDockable(Path id, Component content, PageBrowser browser) {
		super(id.toString());
		this.browser = browser;
		if (content != null) add(content);
	}

	public void setTreeTable(PageTable table) {
		getContentPane().removeAll();
		if (table != null) add(new JScrollPane(table));
	}
}
