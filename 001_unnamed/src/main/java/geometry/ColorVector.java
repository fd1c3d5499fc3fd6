package geometry;

import java.awt.Color;

import org.jogamp.vecmath.Color3f;

/** A colour as a vector of red, green and blue between 0 and 1, as Java3D materials take it. */
public class ColorVector extends Color3f {

	private static final long serialVersionUID = 1L;

	public ColorVector() {
	}

	public ColorVector(float red, float green, float blue) {
		super(red, green, blue);
	}

	public ColorVector(Color color) {
		super(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f);
	}
}
