package unnamed;

/** An event of a running task or of the items it works on; its data names what it is about. */
public class TaskEvent {
	private final PropertyMap data;

	public TaskEvent(PropertyMap data) {
		this.data = data;
	}

	public PropertyMap getData() {
		return data;
	}
}
