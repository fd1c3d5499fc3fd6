/*
 * Builds the export frame's columns when its window first opens and routes close requests to the
 * frame's closeWindow method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OpenCloseListener extends WindowAdapter
{

	final ExportFrame owner;
	
	OpenCloseListener(ExportFrame c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowOpened(WindowEvent ev)
	{
		owner.buildColumns();
	}
	
	@Override
	public void windowClosing(WindowEvent ev)
	{
		owner.closeWindow();
	}
	
}
