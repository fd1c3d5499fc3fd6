package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The button of the folder tool: asks for a folder and processes its images. */
class ButtonClickListener implements ActionListener
{
	final DirectoryLoader loader;

	ButtonClickListener(DirectoryLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		loader.processFiles(null);
	}
}
