/*
 * Sets the mode dialog's first radio choice when it opens and cancels the dialog when it is
 * closed. The standard edition starts on the standard option, but moves to advanced when no
 * licence settings exist; any other edition starts on advanced. After the choice is made, the
 * dialog's log view is refreshed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogOpenedListener extends WindowAdapter
{

    final ModeDialog owner;
	private final Edition level;
	
	DialogOpenedListener(ModeDialog c, Edition level)
	{
		this.owner = c;
		this.level = level;
	}
	
	@Override
    public void windowOpened(WindowEvent ev)
    {
        String[] entries = LicenceSettings.getSettings();
        
        if (level == Edition.EDFSTANDARD)
        {
            owner.standardRadio.setSelected(true);
            
            if (entries == null)
            {
                owner.advancedRadio.setSelected(true);
            }
        }
        else
        {
            owner.advancedRadio.setSelected(true);
        }
        
        owner.refreshLog();
    }
    
    @Override
    public void windowClosing(WindowEvent ev) 
    {
        owner.cancel();
    }
    
}
