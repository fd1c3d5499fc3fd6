package unnamed;

import java.awt.Color;

import imaging.FilterType;

/** How a shape is drawn: its stroke and fill, its shading and its texture. */
public class ShapeStyle {

	public Color strokeColor = Color.WHITE;
	public float strokeWidth = 1;
	public Color fillColor = Color.GRAY;
	public float fillAlpha = 1;
	public double opacity;
	public boolean lit;
	public boolean culled;
	public int lineMode;
	public FilterType filterType;
	public boolean textured;
	public double shadeA;
	public double shadeB;
	public double shadeC;

	public void setStrokeColor(Color color) {
		strokeColor = color;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	public void setFillColor(Color color) {
		fillColor = color;
	}

	public void setFillAlpha(float alpha) {
		fillAlpha = alpha;
	}
}
