package util.graphics;

import java.awt.Color;

/**
 * The colours that the algorithms give to the groups of items they create.
 */
public class RvDisplay3DManager
{
	public static final Color COLOR_RED_2D = Color.RED;
	public static final Color COLOR_GREEN_2D = Color.GREEN;
	public static final Color COLOR_BLUE_2D = Color.BLUE;
}
