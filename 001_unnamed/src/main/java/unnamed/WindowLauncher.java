/*
 * Builds the main export frame, stores it in ExportFrame2.mainFrame, shows it, and logs any
 * failure at debug level.
 */
package unnamed;

class WindowLauncher implements Runnable {

    @Override
    public void run() {
        try {
            ExportFrame2.mainFrame = new ExportFrame2();
            ExportFrame2.mainFrame.setVisible(true);
        }
        catch(Exception e)
        {
            AppLog.logger.debug(AppLog.describe(e));
        }
    }
}
