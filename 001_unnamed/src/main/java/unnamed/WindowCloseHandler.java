package unnamed;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Hides its window when the user closes it. */
class WindowCloseHandler extends WindowAdapter
{
	final Window owner;

	WindowCloseHandler(Window owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent ev)
	{
		owner.setVisible(false);
	}
}
