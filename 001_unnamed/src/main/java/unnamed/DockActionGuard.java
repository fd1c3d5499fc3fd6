/*
 * Puts a Save button in the title of one dockable: react accepts only the dockable given at
 * construction, and getSource then returns the shared source whose button saves the browser's
 * project to its own path.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.ActionGuard;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

/** Offers, in the title of the page editor's dockable, the action that saves the page browser's project. */
public class DockActionGuard implements ActionGuard {
	private final Dockable dockable;
	private final DefaultDockActionSource source = new DefaultDockActionSource();

	public DockActionGuard(Dockable dockable, PageBrowser browser) {
		this.dockable = dockable;
		SimpleButtonAction save = new SimpleButtonAction() {
			@Override
			public void action(Dockable d) {
				browser.save(browser.path);
			}
		};
		save.setText("Save");
		source.add(save);
	}

	@Override
	public boolean react(Dockable d) {
		// The test is identity, so any other dockable gets no save action.
		return d == dockable;
	}

	@Override
	public DockActionSource getSource(Dockable d) {
		return source;
	}
}
