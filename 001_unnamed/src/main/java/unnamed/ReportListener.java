/*
 * Callbacks for an export run: start and end events, plus each page being loaded, failing, saved
 * or skipped.
 */
package unnamed;

import java.util.EventListener;

public interface ReportListener extends EventListener
{
	void onStart(ExportEvent event);
	
	void onEnd(ExportEvent event);
	
	void onPageLoaded(PageEvent page);
	
	void onFailed(PageFailure page);
	
	void onPageSaved(PageEvent page);
	
	void onPageSkipped(PageEvent page);
}
