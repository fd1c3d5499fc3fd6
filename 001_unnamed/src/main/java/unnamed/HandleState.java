package unnamed;

/**
 * The transform handle of a 3D view: active while a transform tool ({@link Settings2}) is chosen; it moves a shape
 * along the shape's own axes or along the world's.
 */
public class HandleState {

	/** The tool: 0 none, 1 translate, 2 rotate. */
	public final int mode;

	public HandleState(Validator view) {
		this.mode = Settings2.getInstance().toolMode.ordinal();
	}

	public boolean isActive() {
		return mode != 0;
	}

	/** The placement the handle moves the shape in: the shape's own, or the world's axes at the shape's origin. */
	public Measurement measurementFor(AbstractShapeObject shape) {
		Measurement own = shape.getMeasurement();
		if (own == null || Settings2.getInstance().getMode())
			return own;
		Measurement world = new Measurement();
		world.setOrigin(own.getOrigin());
		return world;
	}
}
