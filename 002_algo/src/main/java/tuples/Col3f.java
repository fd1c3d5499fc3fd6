package tuples;

/** An RGB color of vecmath. */
public class Col3f extends org.jogamp.vecmath.Color3f
{
	private static final long serialVersionUID = 1L;

	public Col3f() { }

	public Col3f(float r, float g, float b) { super(r, g, b); }
}
