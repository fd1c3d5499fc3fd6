package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Checks the point-cache tool's input folder again whenever its field changes. */
class InputDocListener implements DocumentListener
{
	final MainFrame2 owner;

	InputDocListener(MainFrame2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		owner.validateInput();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		owner.validateInput();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		owner.validateInput();
	}
}
