package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/** Fits the image of a viewer dock to the view, or not, as its auto-fit button is checked. */
public class AutoFitListener implements SelectableDockActionListener {

	private final DockableViewer viewer;

	public AutoFitListener(DockableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		if (!viewer.updating)
			viewer.setAutoFit(viewer.autoFitAction.isSelected());
	}
}
