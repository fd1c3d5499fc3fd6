package unnamed;

import java.util.EventObject;

/**
 * An event of a view of the program.
 */
public class ViewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ViewEvent(Object source) {
		super(source);
	}
}
