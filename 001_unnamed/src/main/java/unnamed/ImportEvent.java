package unnamed;

import java.util.EventObject;

/** Tells listeners that the path or data of an import source changed. */
public class ImportEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ImportEvent(Object source) {
		super(source);
	}
}
