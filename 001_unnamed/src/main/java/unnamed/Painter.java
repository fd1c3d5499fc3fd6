package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import geometry.Point2;

/** Drawing helpers of the views; {@link #mode()} is the drawing mode, non-zero for the normal one. */
public class Painter {

	private static int mode = 1;

	private Painter() {
	}

	public static int mode() {
		return mode;
	}

	public static int flag() {
		return mode;
	}

	/** Draws the line in the colour, with the stroke and composite where given (null keeps the graphics' own). */
	public static void drawLine(Graphics2D g, Point2 from, Point2 to, Color color, Stroke stroke, Composite composite) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(color);
			if (stroke != null)
				g2.setStroke(stroke);
			if (composite != null)
				g2.setComposite(composite);
			g2.draw(new Line2D.Double(from.x, from.y, to.x, to.y));
		} finally {
			g2.dispose();
		}
	}

	/** Draws the line with a filled head at {@code to}. */
	public static void drawArrow(Graphics2D g, Point2 from, Point2 to, Color color, Stroke stroke, Composite composite) {
		drawLine(g, from, to, color, stroke, composite);
		double angle = Math.atan2(to.y - from.y, to.x - from.x), size = 8;
		Path2D head = new Path2D.Double();
		head.moveTo(to.x, to.y);
		head.lineTo(to.x - size * Math.cos(angle - Math.PI / 6), to.y - size * Math.sin(angle - Math.PI / 6));
		head.lineTo(to.x - size * Math.cos(angle + Math.PI / 6), to.y - size * Math.sin(angle + Math.PI / 6));
		head.closePath();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(color);
			if (composite != null)
				g2.setComposite(composite);
			g2.fill(head);
		} finally {
			g2.dispose();
		}
	}

	/** The width of the text in the font. */
	public static float measureText(Graphics2D g, String text, Font font) {
		return (float) font.getStringBounds(text, g.getFontRenderContext()).getWidth();
	}
}
