package unnamed;

import java.awt.Color;
import java.awt.Font;

/** The fonts and text colours of the file tools' forms. */
final class FontStyles
{
	static final Font normalFont = new Font(Font.DIALOG, Font.PLAIN, 11);
	static final Font selectedFont = normalFont.deriveFont(Font.BOLD);
	static final Color textColor = Color.BLACK;
	static final Color WARNING_COLOR = new Color(204, 102, 0);
}
