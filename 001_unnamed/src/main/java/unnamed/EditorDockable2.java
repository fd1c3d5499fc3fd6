package unnamed;

import java.awt.Component;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.util.Path;

/** A dockable that shows one editor view (such as an image panel) of the page tools. */
public class EditorDockable2 extends DefaultDockable {

	public EditorDockable2(Path id, Component content) {
		super(id.toString());
		if (content != null)
			setPanel(content);
	}

	public void setPanel(Component content) {
		getContentPane().removeAll();
		add(content);
	}

	public void setContent(Component content) {
		setPanel(content);
	}
}
