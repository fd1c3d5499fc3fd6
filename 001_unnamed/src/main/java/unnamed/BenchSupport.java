package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.ActionGuard;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockActionSource;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;

/** Offers, in the title of one dockable, the reload and (where pages may be written) save actions of the page editor. */
public class BenchSupport implements ActionGuard {

	private final Dockable dockable;
	private final DefaultDockActionSource source = new DefaultDockActionSource();

	public BenchSupport(Dockable dockable, PageEditor page, boolean saveable) {
		this.dockable = dockable;
		source.add(action("Reload", page::reloadAll));
		if (saveable)
			source.add(action("Save", () -> page.savePages(page.indexPath)));
	}

	private static SimpleButtonAction action(String text, Runnable run) {
		SimpleButtonAction action = new SimpleButtonAction() {
			@Override
			public void action(Dockable d) {
				run.run();
			}
		};
		action.setText(text);
		return action;
	}

	@Override
	public boolean react(Dockable d) {
		return d == dockable;
	}

	@Override
	public DockActionSource getSource(Dockable d) {
		return source;
	}
}
