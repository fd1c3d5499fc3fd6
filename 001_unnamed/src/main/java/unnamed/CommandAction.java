package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** A toggle of a frame: the frame's text is set to the command while the toggle is on. */
class CommandAction implements ActionListener
{
	final BaseDialogFrame owner;
	private final String command;

	CommandAction(BaseDialogFrame owner, String command)
	{
		this.owner = owner;
		this.command = command;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		boolean on = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
		BaseDialogFrame.setSharedText(on ? command : null);
	}
}
