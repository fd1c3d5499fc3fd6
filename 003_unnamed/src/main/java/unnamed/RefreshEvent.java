package unnamed;

import java.util.EventObject;

/**
 * What a listener shows has to be refreshed.
 */
public class RefreshEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public RefreshEvent(Object source) {
		super(source);
	}
}
