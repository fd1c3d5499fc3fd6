package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/** Turns the snapped image of a viewer dock on or off as its snap button is checked. */
public class SnapListener implements SelectableDockActionListener {

	private final DockableViewer viewer;

	public SnapListener(DockableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		if (!viewer.updating)
			viewer.applySnap(viewer.snapAction.isSelected());
	}
}
