package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Sets the toggles of an {@link OptionsDialog2} from its options each time the dialog shows.
 */
class OptionsBoundsListener extends ComponentAdapter {

    final OptionsDialog2 dialog;

    OptionsBoundsListener(OptionsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        dialog.loadOptions();
    }
}
