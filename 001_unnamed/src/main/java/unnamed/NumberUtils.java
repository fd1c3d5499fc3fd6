package unnamed;

import java.awt.Color;

/** Tests and formats of numbers and colours written as text. */
public final class NumberUtils
{
	/** @return whether the text is a whole or decimal number. */
	public static boolean isNumber(String text)
	{
		return text != null && text.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	public static boolean isIntegral(Number number)
	{
		return number.doubleValue() == Math.rint(number.doubleValue()) && !Double.isInfinite(number.doubleValue());
	}

	/** @return the colour as #rrggbb, with the alpha after it when it is not opaque. */
	public static String formatColor(Color color)
	{
		String rgb = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
		return color.getAlpha() == 255 ? rgb : rgb + String.format("%02x", color.getAlpha());
	}
}
