package unnamed;

/**
 * The camera and drawing settings of a 3D view: the canvas it draws on, and what the canvas's renderer offers.
 * The appearance code takes it as the view's {@link ViewSettings}.
 */
public class Validator extends ViewSettings
{
	private final SceneGraph canvas;

	public Validator(SceneGraph canvas)
	{
		super(true);
		this.canvas = canvas;
	}

	public SceneGraph getCanvas()
	{
		return canvas;
	}

	/** @return the Java 3D view the canvas shows */
	public org.jogamp.java3d.View getView()
	{
		return canvas.getView();
	}

	/**
	 * Projects a point of the world onto the canvas.
	 * @param world the point
	 * @param pixel receives its pixel position on the canvas (z 0)
	 * @param plate receives its position on the image plate
	 */
	public void transform(geometry.Vector3 world, geometry.Point32 pixel, geometry.Vector3 plate, Object unused)
	{
		org.jogamp.java3d.Transform3D toPlate = new org.jogamp.java3d.Transform3D();
		canvas.getVworldToImagePlate(toPlate);
		org.jogamp.vecmath.Point3d p = new org.jogamp.vecmath.Point3d(world);
		toPlate.transform(p);
		plate.set(p);
		org.jogamp.vecmath.Point2d onCanvas = new org.jogamp.vecmath.Point2d();
		canvas.getPixelLocationFromImagePlate(p, onCanvas);
		pixel.set(onCanvas.x, onCanvas.y, 0);
	}

	/** @return the pixel of the canvas that a point of the world shows at */
	public geometry.Point22 project(geometry.Point32 world)
	{
		geometry.Point32 pixel = new geometry.Point32();
		transform(new geometry.Vector3(world), pixel, new geometry.Vector3(), null);
		return new geometry.Point22(pixel.x, pixel.y);
	}

	/** The item the view's tools edit now, or null. */
	public Document2 getDocument()
	{
		return AppContext.getDocument();
	}

	/** The colour a shape of the type is drawn in for the role: its selected or hovered colour, else its own. */
	public static java.awt.Color colorForRole(ColorRole role, String typeKey, java.awt.Color base,
			org.jogamp.java3d.Appearance appearance, Validator view)
	{
		org.jogamp.vecmath.Color3f c = role == ColorRole.SELECTED || role == ColorRole.SELECTED_VERTEX
				? AppearanceFactory.resolveSelectedVector(role, typeKey, base, appearance)
				: role == ColorRole.HOVERED ? AppearanceFactory.resolveHoverVector(role, typeKey, base, appearance) : null;
		return c == null ? base : new java.awt.Color(Math.min(1f, c.x), Math.min(1f, c.y), Math.min(1f, c.z));
	}

	private static AppearanceFactory appearances;

	/** The appearance of a shape's part in the role, for its type and style in the view (made and kept by the factory). */
	public static synchronized org.jogamp.java3d.Appearance createAppearance(ColorRole role, String typeKey, String styleKey,
			boolean outline, String variant, java.awt.Color color, Validator view, boolean overlay)
	{
		if (appearances == null)
			appearances = new AppearanceFactory();
		return appearances.getAppearance(role, typeKey, styleKey, outline, variant, color, view, overlay);
	}

	/** Whether the canvas's renderer reports the named property (see Canvas3D.queryProperties) as available. */
	public boolean isValid(String property)
	{
		return Boolean.TRUE.equals(canvas.queryProperties().get(property));
	}

	/** @return the placement of the view in the world: the canvas's image plate to the world */
	public org.jogamp.java3d.Transform3D getTransform()
	{
		org.jogamp.java3d.Transform3D toWorld = new org.jogamp.java3d.Transform3D();
		canvas.getImagePlateToVworld(toWorld);
		return toWorld;
	}

	/** @return the scale of the view: that of its placement */
	public double getScale()
	{
		return getTransform().getScale();
	}
}
