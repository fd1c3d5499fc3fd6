package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class EnableCascadePanel extends JPanel
{
    final SelectionPanel delegate;
    
    EnableCascadePanel(final SelectionPanel delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public void setEnabled(final boolean enabled) {
        final String currentName = EventFrame.getCurrentName();
        super.setEnabled(enabled);
        final Component[] components = this.getComponents();
        int i = 0;
        // with a name set, the first child is updated before the bounds check
        if (currentName != null) {
            components[i++].setEnabled(enabled);
        }
        for (; i < components.length; i++) {
            components[i].setEnabled(enabled);
        }
    }
}
