package unnamed;

/** The round body of a shape: a cylinder that belongs to its shape. */
public class CylinderSurface extends CylinderShape {

	/** The shape the body belongs to. */
	protected final AbstractShapeObject owner;

	public CylinderSurface(AbstractShapeObject parent, Application eventBus, App app, AbstractShapeObject owner) {
		super(eventBus, app);
		this.owner = owner != null ? owner : parent;
	}
}
