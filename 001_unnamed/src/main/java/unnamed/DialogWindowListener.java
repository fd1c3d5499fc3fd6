package unnamed;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes a dialog when its window is closed from the title bar. */
public class DialogWindowListener extends WindowAdapter {

    private final Window dialog;

    public DialogWindowListener(Window dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.dispose();
    }
}
