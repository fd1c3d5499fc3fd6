package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Checks the target folder as its path is typed. */
class TargetKeyListener extends KeyAdapter
{
	final CloseHandler owner;

	TargetKeyListener(CloseHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		owner.validateTarget();
	}
}
