package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** The help button of a {@link TimeEntryDialog}: shows the dialog's description. */
class CallbackListener extends AbstractAction {
    final TimeEntryDialog dialog;

    CallbackListener(TimeEntryDialog dialog, String icon) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(dialog, dialog.describe());
    }
}
