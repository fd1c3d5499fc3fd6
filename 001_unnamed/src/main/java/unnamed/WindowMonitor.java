package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Saves the pages of the page viewer when its window is closed. */
class WindowMonitor extends WindowAdapter
{
	final AppWindow2 app;

	WindowMonitor(AppWindow2 app)
	{
		this.app = app;
		app.frame.addWindowListener(this);
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		app.workspace.savePages(app.workspace.indexPath);
	}
}
