package unnamed;

import java.awt.Component;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.util.Path;

/** A dockable view of the program: it knows the program's context and where its layout is stored. */
public abstract class DockableBase extends DefaultDockable
{
	private static String statusText;
	private final AppContext4 context;

	protected DockableBase(AppContext4 context, Path id)
	{
		super(id.toString());
		this.context = context;
	}

	public AppContext4 getContext()
	{
		return context;
	}

	/** Shows the title in the language of the program. */
	protected void initialize()
	{
		setTitleText(Messages.translate(getTitleText()));
	}

	/** @return the actions shown in the title of the view. */
	protected DefaultDockActionSource createActionSource()
	{
		return new DefaultDockActionSource();
	}

	/** The view is shown: it comes to the front of its dock station. */
	public void onDockShown()
	{
		if (getDockParent() != null)
			getDockParent().setFrontDockable(this);
	}

	/** The view is closed (or shown closed again): subclasses let go of what it shows; it stays in its dock station. */
	public void onDockClosed()
	{
	}

	/** @return the file the layout of the view is stored in, or null. */
	protected abstract java.nio.file.Path getStoragePath();

	/** @return the component that shows the view's content. */
	public abstract Component getViewComponent();

	public static String getStatusText()
	{
		return statusText;
	}
}
