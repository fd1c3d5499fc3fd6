/*
 * Each time the FileDeleter window is shown, it is centred over the application's main frame and
 * refreshed; hiding it does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class WindowShowListener extends ComponentAdapter
{
    final FileDeleter window;
    
    WindowShowListener(final FileDeleter window) {
        this.window = window;
    }
    
    @Override
    public void componentShown(final ComponentEvent componentEvent) {
        final AppContext3 context = AppContext3.getInstance();
        // Positioning runs on every show, so the window follows the main frame if it moved while
        // hidden.
        this.window.setLocationRelativeTo(context.getMainFrame());
        this.window.refresh();
    }
    
    @Override
    public void componentHidden(final ComponentEvent componentEvent) {
    }
}
