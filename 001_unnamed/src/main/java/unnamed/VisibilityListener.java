package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/** Hides the content of a viewer dock, or shows it again, as its hide button is checked. */
public class VisibilityListener implements SelectableDockActionListener {

	private final DockableViewer viewer;

	public VisibilityListener(DockableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		if (!viewer.updating)
			viewer.setPanelVisible(!viewer.hideAction.isSelected());
	}
}
