package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/** A button of a {@link ToolBarPanel}: hands its command to the panel's controller, then shows the new state. */
abstract class ToolBarAction extends AbstractAction {
    final ToolBarPanel panel;

    ToolBarAction(ToolBarPanel panel, String icon) {
        this.panel = panel;
        putValue(ACTION_COMMAND_KEY, icon);
    }

    /** Applies the command; {@code selected} tells whether a toggle button is now on. */
    abstract void apply(Controller controller, boolean selected);

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean selected = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).isSelected();
        apply(panel.controller, selected);
        panel.controller.updateView();
        panel.refresh();
    }
}
