/*
 * Switches the main window's arrow-key mode on while its window has focus and off when focus
 * leaves, by setting the view's flag.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusTracker implements WindowFocusListener {
	
	final MainWindow4 view;
	
	FocusTracker(final MainWindow4 view) {
		this.view = view;
	}

    @Override
    public void windowGainedFocus(final WindowEvent arg0) {
        view.arrowKeyMode = true;
    }

    @Override
    public void windowLostFocus(final WindowEvent arg0) {
        view.arrowKeyMode = false;
    }

}
