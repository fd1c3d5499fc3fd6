package util.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Hashtable;

/**
 * The colours that the algorithms give to the groups of items they create, and the text style of
 * the labels they draw on images.
 */
public class RvDisplay3DManager
{
	public static final Color COLOR_RED_2D = Color.RED;
	public static final Color COLOR_GREEN_2D = Color.GREEN;
	public static final Color COLOR_BLUE_2D = Color.BLUE;
	public static final Color COLOR_WHITE_2D = Color.WHITE;
	public static final Hashtable<TextAttribute, Object> TEXT_ATTRIBUTES_DEFAULT = new Hashtable<>();

	static
	{
		TEXT_ATTRIBUTES_DEFAULT.put(TextAttribute.FAMILY, Font.SANS_SERIF);
		TEXT_ATTRIBUTES_DEFAULT.put(TextAttribute.SIZE, 14f);
		TEXT_ATTRIBUTES_DEFAULT.put(TextAttribute.FOREGROUND, Color.WHITE);
	}
}
