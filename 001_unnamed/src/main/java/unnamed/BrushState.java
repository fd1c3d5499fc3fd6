/*
 * Mutable holder for the brush being configured: the chosen preset and shape, the numeric brush
 * values, the auto-exposure flag and a primary and a secondary paint colour, each changed through
 * its own setter.
 */
package unnamed;

import java.awt.Color;

/** The brush being set: its preset and shape, their values, and the two paint colours. */
public class BrushState {

	private ThemeSettings brush;
	private ShapeModel shape;
	private int opacity, size, radius, softness, spacing;
	private boolean autoExposure;
	/**
	 * The primary colour starts as RGB 0,102,255 and the secondary as white until setColors
	 * replaces them.
	 */
	private Color primaryColor = new Color(0, 102, 255);
	private Color secondaryColor = Color.WHITE;

	public ThemeSettings getBrushSettings() {
		return brush;
	}

	public void setBrush(ThemeSettings brush) {
		this.brush = brush;
	}

	public ShapeModel getShapeSettings() {
		return shape;
	}

	public void setShape(ShapeModel shape) {
		this.shape = shape;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setAutoExposure(boolean autoExposure) {
		this.autoExposure = autoExposure;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setSoftness(int softness) {
		this.softness = softness;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public Color getPrimaryColor() {
		return primaryColor;
	}

	public Color getSecondaryColor() {
		return secondaryColor;
	}

	/**
	 * Replaces both colours in one call; to change only one, pass the other's current value from
	 * its getter.
	 */
	public void setColors(Color primary, Color secondary) {
		primaryColor = primary;
		secondaryColor = secondary;
	}
}
