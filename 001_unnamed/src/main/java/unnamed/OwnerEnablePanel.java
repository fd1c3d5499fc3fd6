/*
 * A panel whose enabled state is passed on to each of its direct child components, so one call
 * turns a whole group of controls on or off.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

class OwnerEnablePanel extends JPanel {
    final CameraSequenceDialog owner;

    OwnerEnablePanel(CameraSequenceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void setEnabled(boolean enabled) {
        String[] strings = CameraSequenceDialog.getStrings();
        // The panel's own state changes first, and then the loop gives every child the same value.
        super.setEnabled(enabled);
        Component[] comps;
        int i = 0;
        int count = (comps = this.getComponents()).length;
        // a non-null string table runs the first pass before the bounds check
        boolean first = strings != null;
        while (first || i < count) {
            first = false;
            Component c = comps[i];
            c.setEnabled(enabled);
            ++i;
        }
    }
}
