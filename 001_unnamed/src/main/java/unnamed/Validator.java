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

	/** Whether the canvas's renderer reports the named property (see Canvas3D.queryProperties) as available. */
	public boolean isValid(String property)
	{
		return Boolean.TRUE.equals(canvas.queryProperties().get(property));
	}
}
