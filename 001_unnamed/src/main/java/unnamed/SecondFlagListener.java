package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows the format options while the conversion is chosen, and estimates the space again. */
class SecondFlagListener implements ActionListener
{
	final CloseHandler owner;

	SecondFlagListener(CloseHandler owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ComponentStyler.setChildrenVisible(owner.formatPanel, owner.secondFlagCheckBox.isSelected());
		owner.updateSpaceEstimate();
	}
}
