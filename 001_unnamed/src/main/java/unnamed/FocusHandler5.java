/*
 * Listens for window focus. When the window gains focus, it refreshes the owner's view canvas if a
 * view is set, then calls the owner's onFocusGained. Losing focus does nothing.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusHandler5 implements WindowFocusListener {
    final WindowHandler owner;

    FocusHandler5(WindowHandler owner) {
        this.owner = owner;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        if(owner.view != null) {
            owner.view.getCanvas().refresh();
        }

        owner.onFocusGained();
    }
}
