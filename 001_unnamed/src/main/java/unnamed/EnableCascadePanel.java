/*
 * Extends a panel so that enabling or disabling it also applies the same flag to each of its
 * direct child components.
 */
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
        // with a name set, the first child is updated ahead of the loop
        if (currentName != null && components.length > 0) {
            components[i++].setEnabled(enabled);
        }
        // Each direct child is set exactly once, whether or not the branch above ran; nested
        // children change only if their own setEnabled passes the flag on.
        for (; i < components.length; i++) {
            components[i].setEnabled(enabled);
        }
    }
}
