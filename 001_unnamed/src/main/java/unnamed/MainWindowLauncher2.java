/*
 * Runnable that builds and shows a MainWindow7, logging any exception at debug level.
 */
package unnamed;

class MainWindowLauncher2 implements Runnable {
    @Override
    public void run() {
        try {

            final MainWindow7 inst = new MainWindow7();
            inst.setVisible(true);
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.stackTraceOf(e));
        }

    }
}
