package util.gen;

import java.awt.Color;

/**
 * Parsing helpers.
 */
public class RvUtilParsing
{
	/**
	 * Colour from "r,g,b" or "r,g,b,a" (0-255 each, also separated by ';' or spaces) or "#rrggbb"
	 * @throws IllegalArgumentException for any other text
	 */
	public static Color parseColor(String s)
	{
		String t = s.trim();
		try
		{
			if (t.startsWith("#"))
				return Color.decode(t);
			String[] c = t.split("[,; ]+");
			if (c.length == 3 || c.length == 4)
				return new Color(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), c.length == 4 ? Integer.parseInt(c[3]) : 255);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Not a colour: " + s, e);
		}
		throw new IllegalArgumentException("Not a colour: " + s);
	}
}
