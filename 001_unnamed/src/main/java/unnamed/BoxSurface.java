package unnamed;

/** The square body of a shape: a box that belongs to its shape, with the faces that are drawn. */
public class BoxSurface extends OrientedBoxShape {

	private boolean[] faceFlags = new boolean[6];

	/** The shape the body belongs to. */
	protected final AbstractShapeObject owner;

	public BoxSurface(AbstractShapeObject parent, Application eventBus, App app, AbstractShapeObject owner) {
		super(eventBus, app);
		this.owner = owner != null ? owner : parent;
	}

	/** Which of the six faces are shown. */
	public void setFaceFlags(boolean[] flags) {
		faceFlags = flags;
	}
}
