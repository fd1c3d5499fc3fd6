package unnamed;

import java.awt.Component;

import javax.swing.JScrollPane;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.util.Path;

/** The dockable that lists the pages of the page editor in its table. */
public class EditorDockable extends DefaultDockable {

	final PageEditor page;

	public EditorDockable(Path id, Component content, PageEditor page) {
		super(id.toString());
		this.page = page;
		if (content != null)
			add(content);
	}

	public void bindTable(PageTable table) {
		getContentPane().removeAll();
		add(new JScrollPane(table));
	}
}
