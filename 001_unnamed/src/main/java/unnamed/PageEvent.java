package unnamed;

import java.util.EventObject;

/** A page that was loaded, saved or skipped during an export. */
public class PageEvent extends EventObject {

	public PageEvent(Object page) {
		super(page);
	}
}
