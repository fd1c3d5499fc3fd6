/*
 * Adds a space-key shortcut for a PageBrowser: the constructor keeps the workspace, then registers
 * a SpaceKeyDispatcher, which reads that workspace back through this object on each key press.
 */
package unnamed;

import java.awt.KeyboardFocusManager;

/**
 * Provide utilities for shortcut key features
 *
 */
public class KeyShortcutInstaller {

    PageBrowser workspace = null;
    public KeyShortcutInstaller(PageBrowser theWorkspace) {
        workspace = theWorkspace;
        installDispatcher();
    }

    private void installDispatcher() {
        try {
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            kfm.addKeyEventDispatcher (new SpaceKeyDispatcher (this));

        } catch (Exception e) {
            // A failure here is only logged, so the constructor still returns, just without the
            // shortcut.
            AppLog.logger.debug(AppLog.describe(e));
        }
    }
}
