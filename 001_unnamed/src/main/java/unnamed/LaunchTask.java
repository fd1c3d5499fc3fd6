/*
 * Sets the system look and feel, builds a MainWindow6, shows its frame, and logs any failure at
 * debug level.
 */
package unnamed;

import javax.swing.UIManager;

class LaunchTask implements Runnable
{

    @Override
    public void run()
    {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            MainWindow6 gw = new MainWindow6();
            gw.frame.setVisible(true);
          
        } catch (Exception fault) {
            AppLog.logger.debug(AppLog.describe(fault));
        }
    }
}
