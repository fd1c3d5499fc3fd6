/*
 * Supplies a tooltip drawn as a filled rounded rectangle with a 2 px dark border and white bold
 * text. The corners outside the shape stay unpainted, so the area behind them shows through. For
 * that, the constructor clears this component's opacity and paintComponent clears the opacity of
 * an opaque parent container. getPreferredSize adds room around the default size for the inset
 * shape and its border.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class RoundedToolTip extends JToolTip {
	/**
	 * Font family for the tooltip text, fixed once by the static block below and used on every
	 * paint.
	 */
	private static final String fontFamily;

	// Decodes the font family name
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// The guard skips the do-while for an empty array, so chars[0] is never read when there
		// are no characters. Each character is XORed with 108 combined with one of seven masks,
		// chosen by position modulo 7.
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 20;
					break;
				default:
					mask = 45;
					break;
			}
			chars[index] = (char) (chars[index] ^ (108 ^ mask));
			index++;
		} while (index < chars.length);
		fontFamily = new String(chars).intern();
	}

	public RoundedToolTip() {
		// Without this Swing would fill the whole rectangle, and the rounded corners would show a
		// square background.
		setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics g) {
		Container parent = getParent();
		// An opaque popup parent would paint its own square background behind the corners, so it
		// is switched to non-opaque before drawing.
		if (parent != null && parent instanceof JComponent && ((JComponent) parent).isOpaque()) {
			((JComponent) parent).setOpaque(false);
		}

		// The shape is inset 4 px on each side so the 2 px stroke fits inside the bounds. For
		// example, a 100 px wide tooltip gives x = 4 and width 100 - 9 = 91.
		RoundRectangle2D rectangle = new RoundRectangle2D.Float(4.0F, 4.0F, getWidth() - 1 - 8, getHeight() - 1 - 8,
			15.0F, 15.0F);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(new Color(102, 162, 214));
		g2d.fill(rectangle);
		g2d.setColor(new Color(0, 0, 0));
		g2d.setStroke(new BasicStroke(2.0F));
		g2d.draw(rectangle);
		// Antialiasing is restored to the default before the text is drawn, so only the shape is
		// smoothed.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		String text = getComponent().getToolTipText();
		if (text != null) {
			// The ascent is measured before setFont, so it comes from the graphics' current font
			// rather than the 12 pt bold one. The baseline is (height + ascent) / 2: a height of
			// 40 and an ascent of 12 give 26.
			int textAscent = g2d.getFontMetrics().getAscent();
			Color textColor = new Color(255, 255, 255);
			g2d.setColor(textColor);
			Font font = new Font(fontFamily, Font.BOLD, 12);
			g2d.setFont(font);
			g2d.drawString(text, 13, (getHeight() + textAscent) / 2);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Adds 50 px of width and 20 px of height, so a default of 80x18 becomes 130x38.
		int targetWidth = (int) size.getWidth() + 25 + 25;
		int targetHeight = (int) size.getHeight() + 10 + 10;
		return new Dimension(targetWidth, targetHeight);
	}
}
