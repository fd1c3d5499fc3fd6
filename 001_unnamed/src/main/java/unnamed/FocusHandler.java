/*
 * Swaps a search field's hint in and out as focus moves: gaining focus clears a field still
 * showing the hint, and losing it puts the hint back, in gray, into a blank field.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.UIManager;

/** The hint text of a {@link SearchPanel}'s field, shown while the field is empty and unfocused. */
class FocusHandler extends FocusAdapter {
    final SearchPanel panel;

    FocusHandler(SearchPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (panel.searchField.getText().equals(panel.placeholder)) {
            panel.searchField.setText("");
            // Without a text colour of the panel's own, the look and feel's text field colour
            // replaces the hint's gray.
            panel.searchField.setForeground(panel.textColor != null ? panel.textColor : UIManager.getColor("TextField.foreground"));
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (panel.searchField.getText().isBlank()) {
            panel.searchField.setText(panel.placeholder);
            panel.searchField.setForeground(java.awt.Color.GRAY);
        }
    }
}
