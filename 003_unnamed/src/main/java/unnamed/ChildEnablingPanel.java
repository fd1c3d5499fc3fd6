/*
 * Passes the panel's enabled flag down to each of its direct child components, so the panel and
 * its children switch on and off together.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class ChildEnablingPanel extends JPanel
{

    final IndexEditorPanel owner;
    
    ChildEnablingPanel(final IndexEditorPanel owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void setEnabled(final boolean b) 
    {
        super.setEnabled(b);
        
        // When a root name is set and there are children, index 0 is done first and the loop
        // starts at 1; either way each child gets b once.
        final String rootName = LedgerFrame.getRootName();
        final Component[] components = this.getComponents();
        int i = 0;
        if (rootName != null && components.length > 0)
        {
            // the first child is updated ahead of the loop
            components[i].setEnabled(b);
            i++;
        }
        for (; i < components.length; i++) 
        {            
        	components[i].setEnabled(b);
        }
    }
    
}
