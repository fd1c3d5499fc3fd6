package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the page-browser window saves the pages and exits. */
class WindowCloser extends WindowAdapter
{
	final AppWindow owner;

	WindowCloser(AppWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent ev)
	{
		owner.settings.saveAndExit();
	}
}
