/*
 * Callback through which TaskQueue.notifyListeners hands each report to registered listeners.
 */
package unnamed;

import java.util.EventListener;

public interface RenderResultListener extends EventListener
{
  public void onReport(ReportTask reportTask);
  
}
