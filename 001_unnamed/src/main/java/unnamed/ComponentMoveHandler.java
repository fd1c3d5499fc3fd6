package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Gives the input field of a {@link TextInputDialog} the focus back once the dialog was moved. */
class ComponentMoveHandler extends ComponentAdapter {
    final TextInputDialog dialog;

    ComponentMoveHandler(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        dialog.inputField.requestFocusInWindow();
    }
}
