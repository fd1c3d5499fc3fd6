package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Closes the undecorated colour popup once the pointer has left it.
 */
class PanelMouseListener extends MouseAdapter {

    final ColorChooserDialog dialog;

    PanelMouseListener(ColorChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!ColorChooserDialog.isPointerOver(dialog.panel)) {
            dialog.dispose();
        }
    }
}
