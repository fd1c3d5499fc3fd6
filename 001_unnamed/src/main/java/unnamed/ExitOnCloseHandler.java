package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Asks the point-cache tool to end when its window is closed. */
class ExitOnCloseHandler extends WindowAdapter
{
	final MainFrame2 owner;

	ExitOnCloseHandler(MainFrame2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		owner.exitApp();
	}
}
