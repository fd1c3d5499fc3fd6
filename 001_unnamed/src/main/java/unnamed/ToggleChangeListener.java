package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Enables the point-cache tool's bounds panel while its check box is on. */
class ToggleChangeListener implements ChangeListener
{
	final MainFrame2 owner;

	ToggleChangeListener(MainFrame2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (owner.advancedPanel != null)
			owner.setPanelEnabled(owner.advancedPanel, owner.advancedToggleCheck.isSelected());
	}
}
