package unnamed;

import java.util.EventObject;

/** A page whose export failed. */
public class PageFailure extends EventObject {

	public PageFailure(Object page) {
		super(page);
	}
}
