package unnamed;

import java.util.EventObject;

/** Start or end of an export run, told to a {@link ReportListener}. */
public class ExportEvent extends EventObject {

	public ExportEvent(Object source) {
		super(source);
	}
}
