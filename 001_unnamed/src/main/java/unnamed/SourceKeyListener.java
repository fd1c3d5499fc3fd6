package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Checks the source folder as its path is typed. */
class SourceKeyListener extends KeyAdapter
{
	final CloseHandler owner;

	SourceKeyListener(CloseHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		owner.validateSource();
	}
}
