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
	/** Panels: faces filled and/or outlined, their shading, transparency, sides and material, and their texture's repeat and offset. */
	public boolean fill;
	public boolean outline;
	public int shadingMode;
	public boolean transparent;
	public boolean doubleSided;
	public float ambient;
	public float diffuse;
	public float specular;
	public double bumpScale;
	public double repeatX = 1;
	public double repeatY = 1;
	public double offsetX;
	public double offsetY;
	/** Edges: their colour and fill colour when selected, and their label: shown or not, its font and colours. */
	public Color selectedStrokeColor = Color.YELLOW;
	public Color selectedFillColor = Color.YELLOW;
	public boolean labelVisible;
	public java.awt.Font labelFont;
	public Color labelColor = Color.WHITE;
	public Color labelBackground;

	public void setRepeatX(double repeat) {
		repeatX = repeat;
	}

	public void setRepeatY(double repeat) {
		repeatY = repeat;
	}

	public void setOffsetX(double offset) {
		offsetX = offset;
	}

	public void setOffsetY(double offset) {
		offsetY = offset;
	}

	public void setStrokeColor(Color color) {
		strokeColor = color;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	public void setFillColor(Color color) {
		fillColor = color;
	}

	public void setSelectedStrokeColor(Color color) {
		selectedStrokeColor = color;
	}

	public void setSelectedFillColor(Color color) {
		selectedFillColor = color;
	}

	public void setFillAlpha(float alpha) {
		fillAlpha = alpha;
	}
}
