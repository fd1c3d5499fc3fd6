/*
 * Pairs a name with an AWT colour; nine constants form the drawing colours, and values() returns a
 * copy of their array so callers cannot change the shared list.
 */
package unnamed;

import java.awt.Color;

import geometry.ColorVector;

/** A colour under a name, such as an entry of a palette or one of the drawing colours. */
public class NamedColor
{
	public static final NamedColor COLOR_WHITE = new NamedColor("white", Color.WHITE);
	public static final NamedColor COLOR_BLACK = new NamedColor("black", Color.BLACK);
	public static final NamedColor COLOR_RED = new NamedColor("red", Color.RED);
	public static final NamedColor COLOR_GREEN = new NamedColor("green", Color.GREEN);
	/**
	 * AWT has no dark green constant, so this one is built from RGB with green at 128.
	 */
	public static final NamedColor COLOR_DARK_GREEN = new NamedColor("darkGreen", new Color(0, 128, 0));
	public static final NamedColor COLOR_BLUE = new NamedColor("blue", Color.BLUE);
	public static final NamedColor COLOR_YELLOW = new NamedColor("yellow", Color.YELLOW);
	public static final NamedColor COLOR_LIGHT_GRAY = new NamedColor("lightGray", Color.LIGHT_GRAY);
	public static final NamedColor COLOR_DARK_GRAY = new NamedColor("darkGray", Color.DARK_GRAY);

	/**
	 * values() returns the colours in this order.
	 */
	private static final NamedColor[] DRAWING_COLORS = { COLOR_WHITE, COLOR_BLACK, COLOR_RED, COLOR_GREEN, COLOR_DARK_GREEN,
			COLOR_BLUE, COLOR_YELLOW, COLOR_LIGHT_GRAY, COLOR_DARK_GRAY };

	private final String name;
	private final Color color;

	public NamedColor(String name, Color color)
	{
		this.name = name;
		this.color = color;
	}

	public String getName()
	{
		return name;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * Same colour as getColor and color().
	 */
	public Object getValue()
	{
		return color;
	}

	public Color color()
	{
		return color;
	}

	public ColorVector vector()
	{
		// A new vector on each call.
		return new ColorVector(color);
	}

	/** @return the drawing colours. */
	public static NamedColor[] values()
	{
		// Only the array is copied; the entries themselves are shared, and their fields are final.
		return DRAWING_COLORS.clone();
	}
}
