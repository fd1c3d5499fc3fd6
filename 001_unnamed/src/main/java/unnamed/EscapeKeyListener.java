/*
 * Key handler that closes its dialog when Escape is pressed, accepts every event, and returns true
 * for every key press, Escape or not, while reporting itself non-blocking.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class EscapeKeyListener implements KeyHandler {
    final CloseableDialog window;

    EscapeKeyListener(CloseableDialog window) {
        this.window = window;
    }

    @Override
    public boolean acceptEvent(UiEvent event) {
        return true;
    }

    @Override
    public boolean onKeyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            window.close();
        }
        return true;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
