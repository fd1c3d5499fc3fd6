/*
 * Makes the given window's frame visible and brings it forward; buildUi sets the frame before
 * queuing this.
 */
package unnamed;

class WindowShower implements Runnable
{
    final AppWindow2 app;

    WindowShower(AppWindow2 window)
    {
        this.app = window;
    }

    @Override
    public void run() {
        app.frame.setVisible(true);
        app.frame.toFront();
    }
}
