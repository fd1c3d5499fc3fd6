package util.images;

import java.awt.Color;

/**
 * Colours of values in [-range, range]: blue below, green at 0, red above (clamped outside).
 */
public class RvGradiantPalette
{
	private final float m_range;

	public RvGradiantPalette(float range)
	{
		m_range = range;
	}

	public Color getColor(float value)
	{
		float t = Math.max(-1, Math.min(1, value / m_range));
		return t < 0 ? new Color(0, Math.round(255 * (1 + t)), Math.round(-255 * t)) : new Color(Math.round(255 * t), Math.round(255 * (1 - t)), 0);
	}
}
