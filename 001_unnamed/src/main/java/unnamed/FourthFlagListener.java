package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The option changes the space the copy needs: estimates it again. */
class FourthFlagListener implements ActionListener
{
	final CloseHandler owner;

	FourthFlagListener(CloseHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.updateSpaceEstimate();
	}
}
