/*
 * Builds an AppWindow2 when run, and logs any exception from its construction at error level.
 */
package unnamed;

class AppStarter implements Runnable
{

    @Override
    public void run()
    {
        try
        {
            new AppWindow2();
        } catch (Exception fault) {
            AppLog.logger.error(AppLog.describe(fault));
        }
    }
}
