package unnamed;

import java.awt.Color;

/** The colour the user chose for selected items, when a custom one is used. */
final class SelectionStyle
{
	static boolean useCustomColor;
	static Color customColor = Color.ORANGE;
}
