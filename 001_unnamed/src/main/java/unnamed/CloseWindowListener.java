/*
 * Forwards window-closing events on the language dialog to its close method; the event itself is
 * ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter
{

	final LanguageDialog owner;
	
	CloseWindowListener(LanguageDialog c)
	{
		this.owner = c;
	}
	
	@Override
	public void windowClosing(WindowEvent ev)
	{
		owner.close();
	}
	
}
