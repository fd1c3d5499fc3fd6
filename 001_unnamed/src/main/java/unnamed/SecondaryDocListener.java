package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Checks the point-cache tool's second output folder again whenever its field changes. */
class SecondaryDocListener implements DocumentListener
{
	final MainFrame2 owner;

	SecondaryDocListener(MainFrame2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		owner.updateSecondaryState();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		owner.updateSecondaryState();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		owner.updateSecondaryState();
	}
}
