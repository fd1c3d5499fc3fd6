package util.graphics;

import java.awt.Color;

/**
 * Colours written as text.
 */
public class RvColorHelper
{
	/** The colour of "#RRGGBB" (the '#' may be left out), null when the text is none */
	public static Color hexToColor(String hex)
	{
		try
		{
			String h = hex.trim();
			return new Color(Integer.parseInt(h.startsWith("#") ? h.substring(1) : h, 16));
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
