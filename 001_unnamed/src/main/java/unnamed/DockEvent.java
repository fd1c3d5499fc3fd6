package unnamed;

/** What the content of a viewer dock ({@link Operation}) did: its history changed, an image was shown, a load ended. */
public class DockEvent {

	public enum Kind {
		EVT_TYPE_HISTORY_CHANGE, EVT_TYPE_IMAGE_OK, EVT_TYPE_FINISHED
	}

	private final Operation source;
	private final Kind kind;

	public DockEvent(Operation source, Kind kind) {
		this.source = source;
		this.kind = kind;
	}

	public Operation getSource() {
		return source;
	}

	public Kind getKind() {
		return kind;
	}
}
