package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Runs the search of a {@link SearchPanel} when Enter is pressed in its field. */
class KeyHandler2 extends KeyAdapter {
    final SearchPanel panel;

    KeyHandler2(SearchPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            panel.submit();
        }
    }
}
