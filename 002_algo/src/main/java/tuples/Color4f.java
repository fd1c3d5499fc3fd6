package tuples;

/** An RGBA color of vecmath. */
public class Color4f extends org.jogamp.vecmath.Color4f
{
	private static final long serialVersionUID = 1L;

	public Color4f() { }

	public Color4f(float r, float g, float b, float a) { super(r, g, b, a); }
}
