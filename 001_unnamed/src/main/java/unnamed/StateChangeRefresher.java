/*
 * Forwards each state change to the panel: its listeners are notified first, and then its label is
 * refreshed.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StateChangeRefresher implements ChangeListener {

    final TransformPanel panel;

    StateChangeRefresher(TransformPanel panel) {
        this.panel = panel;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        panel.notifyListeners();
        panel.refreshLabel();
    }

}
