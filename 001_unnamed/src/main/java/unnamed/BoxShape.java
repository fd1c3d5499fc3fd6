package unnamed;

/** A box of a project's scene, made from bounds: the shape of an exclusion node. */
public class BoxShape {

	private final ElementBuilder bounds;
	private final App project;

	private BoxShape(ElementBuilder bounds, App project) {
		this.bounds = bounds;
		this.project = project;
	}

	/** @return the box of the bounds in the project, or null when the bounds hold nothing */
	public static BoxShape create(ElementBuilder bounds, App project) {
		return ElementBuilder.isValid(bounds) ? new BoxShape(bounds, project) : null;
	}

	/** @return whether the box encloses some space */
	public boolean hasContent() {
		return bounds.lengthX() > 0 || bounds.lengthY() > 0 || bounds.lengthZ() > 0;
	}
}
