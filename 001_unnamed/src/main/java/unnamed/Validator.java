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

	/** Whether the canvas's renderer reports the named property (see Canvas3D.queryProperties) as available. */
	public boolean isValid(String property)
	{
		return Boolean.TRUE.equals(canvas.queryProperties().get(property));
	}
}
