package unnamed;

import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.UIManager;

/**
 * Focus handling of two owners: the hint text of a {@link SearchPanel}'s field, shown while the field
 * is empty and unfocused; and an editor window that reports its focus to the session's editor tracker.
 */
class FocusHandler extends FocusAdapter implements WindowFocusListener {
    final SearchPanel panel;
    final Window window;
    private final Project3 session;

    FocusHandler(SearchPanel panel) {
        this.panel = panel;
        this.window = null;
        this.session = null;
    }

    FocusHandler(Window window, Project3 session) {
        this.panel = null;
        this.window = window;
        this.session = session;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (panel.searchField.getText().equals(panel.placeholder)) {
            panel.searchField.setText("");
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

    @Override
    public void windowGainedFocus(WindowEvent e) {
        session.getEditorTracker().editorFocused(window);
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        session.getEditorTracker().editorUnfocused(window);
    }
}
