package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Gives the option pane of a {@link BaseDialog} the focus back once the dialog was moved. */
class ComponentWatcher1 extends ComponentAdapter {

    final BaseDialog dialog;

    ComponentWatcher1(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        dialog.getOptionPane().requestFocusInWindow();
    }
}
