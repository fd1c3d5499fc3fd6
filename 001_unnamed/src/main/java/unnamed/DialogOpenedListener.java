package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogOpenedListener extends WindowAdapter
{

    final ValidationDialog owner;
	private final ColumnLevel level;
	
	DialogOpenedListener(ValidationDialog c, ColumnLevel level)
	{
		this.owner = c;
		this.level = level;
	}
	
	@Override
    public void windowOpened(WindowEvent ev)
    {
        String[] entries = Helpers.loadEntries();
        
        if (level == ColumnLevel.EDFSTANDARD)
        {
            owner.standardButton.setSelected(true);
            
            if (entries == null)
            {
                owner.advancedButton.setSelected(true);
            }
        }
        else
        {
            owner.advancedButton.setSelected(true);
        }
        
        owner.refreshResults();
    }
    
    @Override
    public void windowClosing(WindowEvent ev) 
    {
        owner.cancel();
    }
    
}
